/*
 * Serves one exported object over HTTP. Each request is decoded into an Invocation by the shared
 * codec. The matching method is called by reflection, the return value or thrown exception is
 * wrapped in an RpcResult, and the codec writes that result to the response.
 */
package com.alibaba.dubbo.rpc.http;

import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.RpcResult;
import com.alibaba.dubbo.rpc.http.support.DefaultHttpInvocationCodec;
import com.taobao.hsf.util.ClassLoaderUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InternalHttpRpcExporter<T>
  implements HttpProcessor
{
  private static final DefaultHttpInvocationCodec mCodec = new DefaultHttpInvocationCodec();
  private Class<T> interfaceClass;
  private Object target;

  public InternalHttpRpcExporter(Class<T> interfaceClass, Object target)
  {
    this.interfaceClass = interfaceClass;
    this.target = target;
  }

  public void invoke(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
  {
    Invocation inv;
    try
    {
      // A decoding IOException is rethrown as RpcException, so it leaves invoke without being
      // encoded as a result.
      inv = mCodec.decodeInvocation(this.interfaceClass, req);
    } catch (IOException e) {
      throw new RpcException("Decode invocation data failed.", e);
    }

    Result result = doInvoke(inv);

    mCodec.encodeResult(result, req, res);
  }

  private Result doInvoke(Invocation inv) {
    ClassLoader tcl = Thread.currentThread().getContextClassLoader();
    try {
      // Makes the target's class loader the context loader during the call. The finally block
      // restores the previous loader even on failure.
      ClassLoaderUtil.switchContextLoader(this.target.getClass().getClassLoader());
      // The method is looked up on the target's runtime class. If no method matches the name and
      // types, the error is caught below and returned as the result.
      Method method = this.target.getClass().getMethod(inv.getMethodName(), inv.getParameterTypes());
      Object result = method.invoke(this.target, inv.getArguments());

      return new RpcResult(result);
    } catch (InvocationTargetException e) {
      // Unwraps the exception thrown by the target method itself, so the caller sees it rather
      // than the reflection wrapper.
      return new RpcResult(e.getTargetException());
    } catch (Throwable e) {
      return new RpcResult(e);
    } finally {
      ClassLoaderUtil.switchContextLoader(tcl);
    }
  }
}
