/*
 * Block raised by flow rules. fillInStackTrace skips stack capture, which keeps each throw cheap.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import com.taobao.csp.sentinel.slots.block.BlockException;

public class FlowException extends BlockException {

    private static final long serialVersionUID = 1L;

    public FlowException(String ruleLimitApp) {
        super(ruleLimitApp);
    }

    @Override
    public Throwable fillInStackTrace() {
        return this;
    }
}
