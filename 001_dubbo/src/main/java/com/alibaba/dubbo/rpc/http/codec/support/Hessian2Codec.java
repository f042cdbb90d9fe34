/*
 * Reads and writes values with Hessian 2 serialization on byte streams, creating a new
 * Hessian2Input or Hessian2Output for each call. Decoding passes each declared class to
 * readObject, and the array forms read exactly one value per declared type, in order.
 */
package com.alibaba.dubbo.rpc.http.codec.support;

import com.alibaba.com.caucho.hessian.io.Hessian2Input;
import com.alibaba.com.caucho.hessian.io.Hessian2Output;
import com.alibaba.dubbo.rpc.http.codec.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hessian二进制编解码器
 *
 */
public class Hessian2Codec extends StreamCodec {

    @Override
    public String getName() {
        return "hessian2";
    }

    @Override
    public void encode(OutputStream output, Object value) throws IOException {
        Hessian2Output h2o = new Hessian2Output(output);
        h2o.writeObject(value);
        // Flushing pushes the buffered Hessian output to the underlying stream, which is left open
        // for the caller.
        h2o.flush();
    }

    @Override
    public Object decode(InputStream input, Class<?> type) throws IOException {
        Hessian2Input h2i = new Hessian2Input(input);
        return h2i.readObject(type);
    }

    @Override
    public void encode(OutputStream output, Object[] value) throws IOException {
        Hessian2Output h2o = new Hessian2Output(output);
        // All values go through one Hessian2Output in array order, matching the order in which
        // decode reads them back.
        for (Object obj : value) {
            h2o.writeObject(obj);
        }
        h2o.flush();
    }

    @Override
    public Object[] decode(InputStream input, Class<?>[] types) throws IOException {
        Hessian2Input h2i = new Hessian2Input(input);
        // The result length is taken from types, so one value is read per declared parameter
        // regardless of what else the stream holds.
        Object[] ret = new Object[types.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = h2i.readObject(types[i]);
        }
        return ret;
    }

}
