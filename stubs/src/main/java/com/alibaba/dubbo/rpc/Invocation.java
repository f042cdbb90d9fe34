// Stand-in for the RPC framework's invocation: a method name, its parameter types and arguments.
package com.alibaba.dubbo.rpc;

public interface Invocation {

    String getMethodName();

    Class<?>[] getParameterTypes();

    Object[] getArguments();
}
