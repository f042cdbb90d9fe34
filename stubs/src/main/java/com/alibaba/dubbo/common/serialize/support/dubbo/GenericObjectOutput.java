// Stand-in for the RPC framework's "dubbo" binary serialization: a small replacement writing Java serialization.
package com.alibaba.dubbo.common.serialize.support.dubbo;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class GenericObjectOutput {

    private final OutputStream out;
    private ObjectOutputStream objects;

    public GenericObjectOutput(OutputStream out) {
        this.out = out;
    }

    public void writeObject(Object value) throws IOException {
        if (objects == null) {
            // Java's header goes out with the first object; Dubbo's format has none.
            objects = new ObjectOutputStream(out);
        }
        objects.writeObject(value);
    }

    public void flushBuffer() throws IOException {
        if (objects != null) {
            objects.flush();
        }
        out.flush();
    }
}
