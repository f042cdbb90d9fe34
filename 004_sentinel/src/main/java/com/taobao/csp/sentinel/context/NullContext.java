/*
 * Context with no entrance node and an empty name, handed out once the context-name cap is
 * exceeded.
 */
package com.taobao.csp.sentinel.context;

import com.taobao.csp.sentinel.util.SentinelUtil;

/**
 * 对于超过Context上限的返回的空Context
 */
public class NullContext extends Context {


    public NullContext() {
        super(null, "", null, SentinelUtil.ip);
    }

}
