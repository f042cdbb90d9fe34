/*
 * Gives the current wall-clock time in milliseconds.
 */
package com.taobao.csp.sentinel;

public class TimeUtil {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
