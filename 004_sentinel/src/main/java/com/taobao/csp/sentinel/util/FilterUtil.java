package com.taobao.csp.sentinel.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * URL target of a request and the answer to a blocked one.
 */
public class FilterUtil {

    /**
     * The URL target: the request's path, without the query string.
     */
    public static String filterTarget(HttpServletRequest request) {
        return request.getRequestURI();
    }

    /**
     * Redirects the blocked request to the block page of its domain.
     */
    public static void blockRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendRedirect(BlockPageUtil.getBlockPage(request.getServerName()));
    }
}
