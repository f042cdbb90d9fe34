/*
 * Default hook: doHook just runs the target and returns its result, and needHock reports false for
 * every resource.
 */
package com.taobao.csp.sentinel.slots.block.callbacks;

import com.taobao.csp.sentinel.hook.HookTarget;

/**
 * 不作任何额外操作，直接执行目标。
 */
public class DefaultResourceHook implements ResourceHook {

    @Override
    public Object doHook(HookTarget target) throws Throwable {
        return target.call();
    }

    @Override
    public boolean needHock(String resource, String type) {
        return false;
    }

}
