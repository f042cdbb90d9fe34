/*
 * Binds the codec contract to byte streams: decoding reads from an InputStream and encoding writes
 * to an OutputStream, and all four methods are left to the binary subclasses.
 */
package com.alibaba.dubbo.rpc.http.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流编解码器。
 *
 */
public abstract class StreamCodec implements Codec<InputStream, OutputStream> {

	@Override
	public String getContentType() {
		// Unlike the text-based bases, the type is "x-application/" plus the name, e.g.
		// "x-application/hessian2".
		return "x-application/" + getName();
	}

	public abstract void encode(OutputStream output, Object value) throws IOException;

	public abstract Object decode(InputStream input, Class<?> type) throws IOException;

	public abstract void encode(OutputStream output, Object[] values) throws IOException;

	public abstract Object[] decode(InputStream input, Class<?>[] types) throws IOException;

}
