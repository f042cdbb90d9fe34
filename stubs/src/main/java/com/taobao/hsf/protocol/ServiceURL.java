// Stand-in for the RPC framework's provider address: host:port?key=value&...
package com.taobao.hsf.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceURL {

    private final String url;

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public ServiceURL(String url) {
        this.url = url;
        int q = url.indexOf('?');
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    @Override
    public String toString() {
        return url;
    }
}
