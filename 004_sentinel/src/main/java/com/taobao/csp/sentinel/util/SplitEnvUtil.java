package com.taobao.csp.sentinel.util;

/**
 * Whether this machine's environment is marked abnormal (split off), so its inbound traffic is blocked:
 * the setting {@value #SPLIT_ENV} (a system property), false when unset.
 */
public class SplitEnvUtil {

    public static final String SPLIT_ENV = "csp.sentinel.split.env";

    public static boolean needIntercept() {
        return Boolean.getBoolean(SPLIT_ENV);
    }
}
