/*
 * Unchecked error thrown when a caller tries to enter the reserved default context name.
 */
package com.taobao.csp.sentinel.context;

public class ContextNameDefineException extends RuntimeException {
    private static final long serialVersionUID = 7356202485838264999L;


    public ContextNameDefineException(String message) {
        super(message);
    }

}
