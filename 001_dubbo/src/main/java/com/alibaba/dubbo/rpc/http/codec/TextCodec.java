/*
 * Binds the codec contract to character streams, reading from a Reader and writing to a Writer,
 * with all four encode and decode methods left abstract.
 */
package com.alibaba.dubbo.rpc.http.codec;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * 文本编解码器。
 *
 */
public abstract class TextCodec implements Codec<Reader, Writer> {

	@Override
	public String getContentType() {
		// The content type is "text/" plus the codec name.
		return "text/" + getName();
	}

	public abstract void encode(Writer output, Object value) throws IOException;

	public abstract Object decode(Reader input, Class<?> type) throws IOException;

	public abstract void encode(Writer output, Object[] values) throws IOException;

	public abstract Object[] decode(Reader input, Class<?>[] types) throws IOException;

}
