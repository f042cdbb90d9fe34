// Stand-in for the RPC framework's Hessian fork: hands on to the served com.caucho hessian package.
package com.alibaba.com.caucho.hessian.io;

import java.io.IOException;

public abstract class AbstractHessianInput {

    /**
     * Every call goes to this com.caucho reader; the fork's own decoding never runs.
     */
    private final com.caucho.hessian.io.AbstractHessianInput delegate;

    protected AbstractHessianInput(com.caucho.hessian.io.AbstractHessianInput delegate) {
        this.delegate = delegate;
    }

    public void setSerializerFactory(SerializerFactory factory) {
        delegate.setSerializerFactory(factory);
    }

    public Object readObject() throws IOException {
        return delegate.readObject();
    }

    public Object readObject(Class<?> type) throws IOException {
        return delegate.readObject(type);
    }

    public void close() throws IOException {
        delegate.close();
    }
}
