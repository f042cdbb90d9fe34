// Stand-in for the RPC framework's Hessian fork: hands on to the served com.caucho hessian package.
package com.alibaba.com.caucho.hessian.io;

public class SerializerFactory extends com.caucho.hessian.io.SerializerFactory {

    public SerializerFactory(ClassLoader classLoader) {
        super(classLoader);
    }
}
