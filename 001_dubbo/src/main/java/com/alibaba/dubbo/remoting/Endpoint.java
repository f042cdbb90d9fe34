package com.alibaba.dubbo.remoting;

import com.alibaba.dubbo.common.URL;

import java.net.InetSocketAddress;

public abstract interface Endpoint
{
  public abstract URL getUrl();

  public abstract ChannelHandler getChannelHandler();

  public abstract InetSocketAddress getLocalAddress();

  public abstract void send(Object paramObject)
    throws RemotingException;

  public abstract void send(Object paramObject, boolean paramBoolean)
    throws RemotingException;

  public abstract void close();

  public abstract void close(int paramInt);

  public abstract void startClose();

  public abstract boolean isClosed();
}
