/*
 * A startable and stoppable HTTP server bound to a port.
 */
package com.alibaba.dubbo.rpc.http;

public interface HttpServer
{
  void start();

  void stop();

  int getPort();
}
