/*
 * Unchecked exception for switch center failures, built from either a message or a cause.
 */
package com.taobao.csp.switchcenter.exception;

public class SwitchCenterException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SwitchCenterException(String message) {
		super(message);
	}
	
	public SwitchCenterException(Throwable e) {
		super(e);
	}

}
