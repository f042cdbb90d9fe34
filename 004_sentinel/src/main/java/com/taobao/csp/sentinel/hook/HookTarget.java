package com.taobao.csp.sentinel.hook;

import java.lang.reflect.Method;

/**
 * The guarded call handed to a ResourceHook: what is called, and call() that runs it.
 */
public abstract class HookTarget {

    private final String type;
    private final String resource;
    private final Object target;
    private final Method method;
    private final Object[] args;

    public HookTarget(String type, String resource, Object target, Method method, Object[] args) {
        this.type = type;
        this.resource = resource;
        this.target = target;
        this.method = method;
        this.args = args;
    }

    /**
     * Runs the guarded call and returns its result.
     */
    public abstract Object call() throws Throwable;

    public String getType() {
        return type;
    }

    public String getResource() {
        return resource;
    }

    public Object getTarget() {
        return target;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
