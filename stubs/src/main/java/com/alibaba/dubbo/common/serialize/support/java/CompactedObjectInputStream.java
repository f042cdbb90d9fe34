// Stand-in for the RPC framework's compacted Java serialization: reads what CompactedObjectOutputStream writes.
package com.alibaba.dubbo.common.serialize.support.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class CompactedObjectInputStream extends ObjectInputStream {

    private final ClassLoader classLoader;

    public CompactedObjectInputStream(InputStream in) throws IOException {
        super(in);
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        this.classLoader = context != null ? context : CompactedObjectInputStream.class.getClassLoader();
    }

    @Override
    protected void readStreamHeader() {
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        // Reads a bare class name, without the marker byte the framework's stream puts before each
        // descriptor.
        return ObjectStreamClass.lookup(Class.forName(readUTF(), false, classLoader));
    }
}
