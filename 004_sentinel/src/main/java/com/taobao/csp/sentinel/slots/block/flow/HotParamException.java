/*
 * A BlockException that carries the name of the blocked resource, with a message and an optional
 * cause.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import com.taobao.csp.sentinel.slots.block.BlockException;

public class HotParamException extends BlockException {
    private static final long serialVersionUID = 4510785116964984112L;

    String resourceName;

    public String getResourceName() {
        return resourceName;
    }

    public HotParamException(String resourceName, String message, Throwable cause) {
        super(message, cause);
        this.resourceName = resourceName;
    }

    public HotParamException(String resourceName, String message) {
        super(message);
        this.resourceName = resourceName;
    }

    @Override
    public Throwable fillInStackTrace() {
        return this;
    }


}
