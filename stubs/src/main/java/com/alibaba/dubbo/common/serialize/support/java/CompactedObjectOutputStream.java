// Stand-in for the RPC framework's compacted Java serialization: no stream header, classes written by name.
package com.alibaba.dubbo.common.serialize.support.java;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

public class CompactedObjectOutputStream extends ObjectOutputStream {

    public CompactedObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() {
    }

    @Override
    protected void writeClassDescriptor(ObjectStreamClass desc) throws IOException {
        writeUTF(desc.getName());
    }
}
