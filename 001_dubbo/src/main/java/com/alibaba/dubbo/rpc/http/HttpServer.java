package com.alibaba.dubbo.rpc.http;

public abstract interface HttpServer
{
  public abstract void start();

  public abstract void stop();

  public abstract int getPort();
}
