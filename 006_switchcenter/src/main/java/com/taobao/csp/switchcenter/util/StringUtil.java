/*
 * Null text, or text that String.trim empties, counts as blank.
 */
package com.taobao.csp.switchcenter.util;

public class StringUtil {

    public static boolean nullOrBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
