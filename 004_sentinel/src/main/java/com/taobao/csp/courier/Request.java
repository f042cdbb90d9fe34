package com.taobao.csp.courier;

import java.util.HashMap;
import java.util.Map;

/**
 * One command request: the parameters of its query string.
 */
public class Request {

    private final Map<String, String> parameters;

    public Request(Map<String, String> parameters) {
        this.parameters = new HashMap<String, String>(parameters);
    }

    /** The parameter's value, or null when the request has none. */
    public String getParameter(String key) {
        return parameters.get(key);
    }
}
