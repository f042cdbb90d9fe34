/*
 * Applies the same two-level flow control as the proxy handler, but as an AOP method interceptor.
 * Object methods and setClientIp pass through; other calls open a context for the method with the
 * client app as origin, take an interface entry and a method entry, and proceed. Unlike the proxy
 * handler it has no local-call bypass, hook or metrics, and a refused call is thrown out rather
 * than answered by a callback.
 */
package com.taobao.csp.sentinel.entrypoint.entrance;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.util.MethodUtil;
import com.taobao.csp.sentinel.util.SentinelUtil;
import com.taobao.hsf.util.RequestCtxUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class HsfProviderMethodInterceptor implements MethodInterceptor {
	
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Method method = invocation.getMethod();
		
		if(method.getName().equals("toString") 
			|| method.getName().equals("hashCode")
			|| method.getName().equals("equals")
			|| method.getName().equals("setClientIp")){
			
			return invocation.proceed();
		}
		
		Entry interfaceEntry = null;
		Entry methodEntry = null;
		try {
			String methodName = MethodUtil.getMethodName(method);
			
			String appName = RequestCtxUtil.getAppNameOfClient();
			String origin = appName==null?"":appName;
			ContextUtil.enter(methodName,origin,NodeType.HSFIN.name(),RequestCtxUtil.getClientIp());
			
			// The interface entry is opened first and closed last, so the method entry nests
			// inside it.
			interfaceEntry = SphU.entry(method.getDeclaringClass().getName());
			
			methodEntry = SphU.entry(method, NodeType.HSFIN, invocation.getArguments());
			
			return invocation.proceed();
		} catch (Throwable e) {
			if (!(e instanceof BlockException)) {
				if (e instanceof InvocationTargetException) {
					InvocationTargetException inException = (InvocationTargetException) e;
					e = inException.getTargetException();
				}
				SentinelUtil.trace(e);
				throw e;
			} else {
				// Every block is replaced by the one shared BlockException.THROW_OUT_EXCEPTION
				// instance, so the caller sees that instance rather than the rule's own exception.
				throw BlockException.THROW_OUT_EXCEPTION;
			}
		}finally {
			if (methodEntry != null){
				methodEntry.exit(invocation.getArguments());
			}
			if (interfaceEntry != null){
				interfaceEntry.exit();
			}
			ContextUtil.exit();
		}
	}
}
