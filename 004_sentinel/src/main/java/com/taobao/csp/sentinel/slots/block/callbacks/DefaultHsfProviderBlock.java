/*
 * Default provider-block callback that never returns a value: it always throws the shared
 * BlockException instance.
 */
package com.taobao.csp.sentinel.slots.block.callbacks;

import com.taobao.csp.sentinel.slots.block.BlockException;

import java.lang.reflect.Method;

/**
 * Blocked时抛出异常。
 */
public class DefaultHsfProviderBlock implements HsfProviderBlock {

    @Override
    public Object blocked(Object proxy, Method m, Object[] args) throws Exception {
        throw BlockException.THROW_OUT_EXCEPTION;
    }

}
