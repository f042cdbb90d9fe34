/*
 * Writes an RPC Result into an HTTP servlet response, with the request available to guide the
 * encoding.
 */
package com.alibaba.dubbo.rpc.http;

import com.alibaba.dubbo.rpc.Result;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HttpInvocationCodec
{
  void encodeResult(Result result, HttpServletRequest request, HttpServletResponse response)
    throws IOException;
}
