/*
 * Declares the codec contract over parameter maps, where each name maps to one or more string
 * values and the same map type serves as input and output. Subclasses supply the name and all four
 * encode and decode methods.
 */
package com.alibaba.dubbo.rpc.http.codec;

import java.io.IOException;
import java.util.Map;

/**
 * Map编解码器。
 *
 */
public abstract class MapCodec implements Codec<Map<String, String[]>, Map<String, String[]>> {

    @Override
    public String getContentType() {
        // The content type is "text/" plus the codec name, so a codec named "form" would report
        // "text/form" unless it overrides this.
        return "text/" + getName();
    }

    public abstract void encode(Map<String, String[]> output, Object value) throws IOException;

    public abstract Object decode(Map<String, String[]> input, Class<?> type) throws IOException;

    public abstract void encode(Map<String, String[]> output, Object[] values) throws IOException;

    public abstract Object[] decode(Map<String, String[]> input, Class<?>[] types) throws IOException;

}
