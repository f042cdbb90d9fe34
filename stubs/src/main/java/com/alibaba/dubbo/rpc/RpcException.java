// Stand-in for the RPC framework's unchecked invocation exception.
package com.alibaba.dubbo.rpc;

public class RpcException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
