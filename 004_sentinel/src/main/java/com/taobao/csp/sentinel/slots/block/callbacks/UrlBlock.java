/*
 * Callback given the request and response of a blocked URL request; it may throw IOException.
 */
package com.taobao.csp.sentinel.slots.block.callbacks;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * URL请求被拦截时的回调接口，需要用户实现。
 */
public interface UrlBlock {

    void blocked(HttpServletRequest request, HttpServletResponse response) throws IOException;
}
