package com.taobao.csp.sentinel.util;

import java.net.InetAddress;

public class SentinelUtil {

    /** This machine's address, "" when it cannot be resolved. */
    public static final String ip = localIp();

    private static String localIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Throwable e) {
            return "";
        }
    }
}
