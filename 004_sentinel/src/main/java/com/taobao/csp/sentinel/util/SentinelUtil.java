package com.taobao.csp.sentinel.util;

import com.taobao.csp.sentinel.Tracer;
import com.taobao.csp.sentinel.slots.block.BlockException;

import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;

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

    /**
     * Records a throwable of the current guarded call as a business exception (nodes and exception
     * log), by the class name of its underlying cause; a block is not an exception of the call and is left out.
     */
    public static void trace(Throwable t) {
        if (t instanceof BlockException) {
            return;
        }
        String throwableInfo = ExceptionUtil.filterUnderlyingThrowable(t).getClass().getName();
        Tracer.trace(throwableInfo);
        ExceptionLogUtil.log(throwableInfo);
    }

    /**
     * The client's address: the first one in X-Forwarded-For when a proxy set it, else the
     * request's remote address.
     */
    public static String getRemoteAddress(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (forwarded != null && forwarded.trim().length() > 0) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
