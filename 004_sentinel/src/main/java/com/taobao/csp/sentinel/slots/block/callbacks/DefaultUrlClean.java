/*
 * Default URL cleaner that returns the input URL unchanged.
 */
package com.taobao.csp.sentinel.slots.block.callbacks;

/**
 * 不作任何处理。
 */
public class DefaultUrlClean implements UrlClean {

    @Override
    public String clean(String originUrl) {
        return originUrl;
    }

}
