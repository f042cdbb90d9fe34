/*
 * Block raised by authority rules. fillInStackTrace returns the instance without capturing a
 * stack, which keeps each throw cheap.
 */
package com.taobao.csp.sentinel.slots.block.authority;

import com.taobao.csp.sentinel.slots.block.BlockException;

public class AuthorityException extends BlockException {

    private static final long serialVersionUID = 1L;

    public AuthorityException(String ruleLimitApp) {
        super(ruleLimitApp);
    }

    @Override
    public Throwable fillInStackTrace() {
        return this;
    }
}
