/*
 * Block exception raised by the system checks, carrying the name of the rejected resource.
 * fillInStackTrace returns the instance without recording a stack, which keeps creating one per
 * rejected request cheap.
 */
package com.taobao.csp.sentinel.slots.system;

import com.taobao.csp.sentinel.slots.block.BlockException;

/**
 * There is no stack trace to optimize performance.
 */
public class SentinelSystemException extends BlockException {

    String resourceName;

    public String getResourceName() {
        return resourceName;
    }

    private static final long serialVersionUID = 1L;

    public SentinelSystemException(String resourceName, String message, Throwable cause) {
        super(message, cause);
        this.resourceName = resourceName;
    }

    public SentinelSystemException(String resourceName, String message) {
        super(message);
        this.resourceName = resourceName;
    }

    @Override
    public Throwable fillInStackTrace() {
        return this;
    }
}
