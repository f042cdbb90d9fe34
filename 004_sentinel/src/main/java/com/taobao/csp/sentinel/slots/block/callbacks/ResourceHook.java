package com.taobao.csp.sentinel.slots.block.callbacks;

import com.taobao.csp.sentinel.hook.HookTarget;

/**
 * 用于对当前resource的执行作动态代理。
 */
public interface ResourceHook {

    /**
     * 用户可以在此方法中增加日志等行为。
     * 
     * @param target 被代理的执行目标
     * @return 执行结果
     */
    Object doHook(HookTarget target) throws Throwable;

    /**
     * 用于标识某资源是否需要增加如doHook()中的动作。
     * 
     * @param name resource标识
     * @param type resource类型
     * @return 若需增加动作则返回true
     */
    boolean needHock(String name, String type);
}
