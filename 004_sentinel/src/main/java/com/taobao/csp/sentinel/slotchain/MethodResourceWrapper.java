/*
 * Resource backed by a reflected method. Its name is computed once by MethodUtil in the
 * constructor and serves as both the name and the show name.
 */
package com.taobao.csp.sentinel.slotchain;

import com.taobao.csp.sentinel.util.MethodUtil;

import java.lang.reflect.Method;

/**
 * A method as a resource, named "&lt;class&gt;:&lt;method&gt;(&lt;parameter types&gt;)".
 */
public class MethodResourceWrapper extends ResourceWraper {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so after deserialization this is null, while name and type, which decide equals
     * and hashCode, survive.
     */
    private final transient Method method;
    private final String name;
    private final String type;

    public MethodResourceWrapper(Method method, String type) {
        this.method = method;
        this.name = MethodUtil.getMethodName(method);
        this.type = type;
    }

    public Method getMethod() {
        return method;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getShowName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }
}
