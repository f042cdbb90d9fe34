// Stand-in for the RPC framework's channel handler type (the project names it only as a return type).
package com.alibaba.dubbo.remoting;

public interface ChannelHandler {
}
