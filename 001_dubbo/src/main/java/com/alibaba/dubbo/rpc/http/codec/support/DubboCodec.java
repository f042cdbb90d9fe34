/*
 * Reads and writes values with the Dubbo generic object serialization on byte streams, wrapping
 * each call's stream in a new GenericObjectInput or GenericObjectOutput. Decoding passes each
 * value's declared class to the reader, and ClassNotFoundException surfaces as IOException
 * carrying only its message.
 */
package com.alibaba.dubbo.rpc.http.codec.support;

import com.alibaba.dubbo.common.serialize.support.dubbo.GenericObjectInput;
import com.alibaba.dubbo.common.serialize.support.dubbo.GenericObjectOutput;
import com.alibaba.dubbo.rpc.http.codec.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DUBBO二进制编解码器
 *
 */
public class DubboCodec extends StreamCodec {

    @Override
    public String getName() {
        return "dubbo";
    }

    @Override
    public void encode(OutputStream output, Object value) throws IOException {
        GenericObjectOutput o = new GenericObjectOutput(output);
        o.writeObject(value);
        // flushBuffer is called after writing so the buffered bytes are pushed to the output
        // stream.
        o.flushBuffer();
    }

    @Override
    public Object decode(InputStream input, Class<?> type) throws IOException {
        try {
            GenericObjectInput oi = new GenericObjectInput(input);
            return oi.readObject(type);
        } catch (ClassNotFoundException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void encode(OutputStream output, Object[] value) throws IOException {
        GenericObjectOutput o = new GenericObjectOutput(output);
        // All values go through one writer in array order, so decoding must read them back in the
        // same order with matching types.
        for (Object obj : value) {
            o.writeObject(obj);
        }
        o.flushBuffer();
    }

    @Override
    public Object[] decode(InputStream input, Class<?>[] types) throws IOException {
        GenericObjectInput oi = new GenericObjectInput(input);
        // The result length comes from types, not the stream: one value is read per declared
        // parameter, each with its own class.
        Object[] ret = new Object[types.length];
        try {
            for (int i = 0; i < ret.length; i++) {
                ret[i] = oi.readObject(types[i]);
            }
            return ret;
        } catch (ClassNotFoundException e) {
            throw new IOException(e.getMessage());
        }
    }

}
