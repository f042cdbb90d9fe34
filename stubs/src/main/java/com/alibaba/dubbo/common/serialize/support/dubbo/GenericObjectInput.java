// Stand-in for the RPC framework's "dubbo" binary serialization: reads what GenericObjectOutput writes.
package com.alibaba.dubbo.common.serialize.support.dubbo;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class GenericObjectInput {

    private final InputStream in;
    private ObjectInputStream objects;

    public GenericObjectInput(InputStream in) {
        this.in = in;
    }

    public Object readObject(Class<?> type) throws IOException, ClassNotFoundException {
        if (objects == null) {
            objects = new ObjectInputStream(in);
        }
        return objects.readObject();
    }
}
