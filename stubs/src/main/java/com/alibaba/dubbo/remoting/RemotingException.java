// Stand-in for the RPC framework's transport exception.
package com.alibaba.dubbo.remoting;

public class RemotingException extends Exception {

    private static final long serialVersionUID = 1L;
}
