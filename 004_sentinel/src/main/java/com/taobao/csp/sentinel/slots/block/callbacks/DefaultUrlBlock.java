/*
 * Default URL-block callback that hands the request and response to FilterUtil.blockRequest and
 * lets its IOException propagate to the caller.
 */
package com.taobao.csp.sentinel.slots.block.callbacks;

import com.taobao.csp.sentinel.util.FilterUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 交由FilterUtil拦截请求。
 */
public class DefaultUrlBlock implements UrlBlock {

    @Override
    public void blocked(HttpServletRequest request, HttpServletResponse response) throws IOException {
        FilterUtil.blockRequest(request, response);

    }

}
