// Stand-in for the RPC framework's invocation result: a value or a thrown exception.
package com.alibaba.dubbo.rpc;

public interface Result {

    Object getValue();

    Throwable getException();

    boolean hasException();
}
