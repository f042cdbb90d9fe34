/*
 * Handles one HTTP servlet request and response, such as an exported service receiving a call.
 */
package com.alibaba.dubbo.rpc.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HttpProcessor
{
  void invoke(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException;
}
