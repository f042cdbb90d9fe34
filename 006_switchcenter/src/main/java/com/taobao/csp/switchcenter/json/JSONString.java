package com.taobao.csp.switchcenter.json;

/**
 * A value that is held as JSON text.
 */
public interface JSONString {

    String toJSONString();
}
