// Stand-in for the RPC framework's request context: the calling client's ip and app name for the current thread.
package com.taobao.hsf.util;

public class RequestCtxUtil {

    static final ThreadLocal<String> clientIp = new ThreadLocal<String>();
    static final ThreadLocal<String> appNameOfClient = new ThreadLocal<String>();

    /** The calling client's ip, or null outside an RPC call. */
    public static String getClientIp() {
        return clientIp.get();
    }

    public static String getAppNameOfClient() {
        return appNameOfClient.get();
    }
}
