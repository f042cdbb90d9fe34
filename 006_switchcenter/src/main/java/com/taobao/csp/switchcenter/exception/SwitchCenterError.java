package com.taobao.csp.switchcenter.exception;

/**
 * Switch values that can't be had or applied at start; unchecked, so it stops the host's start-up.
 */
public class SwitchCenterError extends SwitchCenterException {

    private static final long serialVersionUID = 1L;

    public SwitchCenterError(String message) {
        super(message);
    }
}
