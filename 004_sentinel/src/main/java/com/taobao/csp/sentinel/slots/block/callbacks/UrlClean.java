package com.taobao.csp.sentinel.slots.block.callbacks;

/**
 * URL重写，以便对URL按某正则表达式进行过滤或清洗。
 */
public interface UrlClean {

    /**
     * @param originUrl 待重写的URL
     * @return 重写后的URL
     */
    String clean(String originUrl);
}
