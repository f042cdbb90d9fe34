/*
 * Binds the codec contract to a servlet request for input and a servlet response for output. Only
 * the array forms are left abstract, so subclasses read all arguments from the request and write
 * all results to the response.
 */
package com.alibaba.dubbo.rpc.http.codec;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet编解码器。
 *
 */
public abstract class ServletCodec implements Codec<HttpServletRequest, HttpServletResponse> {

	@Override
	public String getContentType() {
		return "text/" + getName();
	}

	/**
	 * Single-value encoding always throws UnsupportedOperationException here, so callers must use
	 * the array overload unless a subclass overrides this.
	 */
	public void encode(HttpServletResponse output, Object value) throws IOException {
		throw new UnsupportedOperationException(
				"the encode method is supported in " + getClass().getSimpleName());
	}

	/**
	 * Single-value decoding likewise always throws, so arguments are read through the array
	 * overload.
	 */
	public Object decode(HttpServletRequest input, Class<?> type) throws IOException {
		throw new UnsupportedOperationException(
				"the encode method is supported in " + getClass().getSimpleName());
	}

	public abstract void encode(HttpServletResponse output, Object[] values) throws IOException;

	public abstract Object[] decode(HttpServletRequest input, Class<?>[] types) throws IOException;

}
