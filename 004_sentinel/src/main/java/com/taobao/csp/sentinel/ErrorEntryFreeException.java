/*
 * Unchecked exception carrying only the message its caller passes in.
 */
package com.taobao.csp.sentinel;

public class ErrorEntryFreeException extends RuntimeException {
    private static final long serialVersionUID = -1802401280271621018L;

    public ErrorEntryFreeException(String message) {
        super(message);
    }
}
