package com.taobao.csp.sentinel.util;

public class SentinelStringUtil {

    /** Null-safe: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
