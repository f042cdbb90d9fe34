/*
 * Unchecked exception that carries only a message string.
 */
package com.taobao.csp.sentinel.context;

public class ReenterException extends RuntimeException {

    private static final long serialVersionUID = -5147046656370488654L;

    public ReenterException(String message) {
        super(message);
    }

}
