package com.alibaba.dubbo.rpc.http.codec;

import java.io.IOException;

/**
 * 编解码器
 * <p>
 * 编解码器用于消息解码以及编码。
 *
 */
public interface Codec<I, O> {

    /**
     * 取编解码器名。
     *
     * @return 编解码器名
     */
    String getName();

    /**
     * 取编解码器的 HTTP Content-Type。
     *
     * @return Content-Type
     */
    String getContentType();

    /**
     * 编码单个返回值。
     *
     * @param output 输出流
     * @param value  返回值
     * @throws IOException 如果IO失败
     */
    void encode(O output, Object value) throws IOException;

    /**
     * 解码单个输入参数值。
     *
     * @param input 输入流
     * @param type  参数类型
     * @return 参数值
     * @throws IOException 如果IO失败
     */
    Object decode(I input, Class<?> type) throws IOException;

    /**
     * 编码所有返回值。
     *
     * @param output 输出流
     * @param values 返回值数组
     * @throws IOException 如果IO失败
     */
    void encode(O output, Object[] values) throws IOException;

    /**
     * 解码所有输入参数值。
     *
     * @param input 输入流
     * @param types 参数类型数组
     * @return 参数值数组
     * @throws IOException 如果IO失败
     */
    Object[] decode(I input, Class<?>[] types) throws IOException;

}
