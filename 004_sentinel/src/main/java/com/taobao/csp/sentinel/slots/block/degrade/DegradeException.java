/*
 * Block raised by degrade rules. fillInStackTrace skips stack capture, which keeps each throw
 * cheap.
 */
package com.taobao.csp.sentinel.slots.block.degrade;

import com.taobao.csp.sentinel.slots.block.BlockException;

public class DegradeException extends BlockException {

    private static final long serialVersionUID = 1L;

    public DegradeException(String ruleLimitApp) {
        super(ruleLimitApp);
    }

    @Override
    public Throwable fillInStackTrace() {
        return this;
    }
}
