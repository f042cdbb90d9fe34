package com.alibaba.dubbo.rpc.http;

import com.alibaba.dubbo.rpc.Result;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface HttpInvocationCodec
{
  public abstract void encodeResult(Result paramResult, HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse)
    throws IOException;
}
