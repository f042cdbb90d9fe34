// Stand-in for the RPC framework's plain invocation result.
package com.alibaba.dubbo.rpc;

/**
 * Dubbo's RpcResult also has recreate, setters and attachments.
 */
public class RpcResult implements Result {

    private Object value;
    private Throwable exception;

    public RpcResult(Object value) {
        this.value = value;
    }

    public RpcResult(Throwable exception) {
        this.exception = exception;
    }

    public Object getValue() {
        return value;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean hasException() {
        return exception != null;
    }
}
