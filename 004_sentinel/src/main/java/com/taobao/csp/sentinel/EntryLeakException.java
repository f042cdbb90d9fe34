/*
 * Unchecked exception whose no-argument constructor supplies a fixed message reporting an entry
 * leak.
 */
package com.taobao.csp.sentinel;

public class EntryLeakException extends RuntimeException {
    private static final long serialVersionUID = -7385821042015631684L;

    public EntryLeakException() {
        super("The exception was triggered by entry leak ,please check your program's logic!");
    }

}
