/*
 * Describes a network endpoint: its URL, handler and local address, sending messages, and closing.
 */
package com.alibaba.dubbo.remoting;

import com.alibaba.dubbo.common.URL;

import java.net.InetSocketAddress;

public interface Endpoint
{
  URL getUrl();

  ChannelHandler getChannelHandler();

  InetSocketAddress getLocalAddress();

  void send(Object message)
    throws RemotingException;

  void send(Object message, boolean paramBoolean)
    throws RemotingException;

  void close();

  void close(int timeout);

  /**
   * Starts a close without waiting; isClosed reports the result.
   */
  void startClose();

  boolean isClosed();
}
