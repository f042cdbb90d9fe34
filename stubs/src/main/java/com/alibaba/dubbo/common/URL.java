// Stand-in for the RPC framework's service URL: protocol://host:port/path?key=value&...
package com.alibaba.dubbo.common;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class URL {

    private final String host;
    private final int port;
    private final String path;
    private final Map<String, String> parameters;

    private URL(String host, int port, String path, Map<String, String> parameters) {
        this.host = host;
        this.port = port;
        this.path = path;
        this.parameters = parameters;
    }

    public static URL valueOf(String url) {
        URI uri = URI.create(url);
        Map<String, String> parameters = new HashMap<String, String>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                int i = pair.indexOf('=');
                parameters.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : pair.substring(i + 1));
            }
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        // No port gives -1 here, not the framework's 0, and a bare host:port is read as
        // scheme:part, leaving host null.
        return new URL(uri.getHost(), uri.getPort(), path.startsWith("/") ? path.substring(1) : path, parameters);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public String getParameter(String key, String defaultValue) {
        String value = parameters.get(key);
        return value == null || value.length() == 0 ? defaultValue : value;
    }
}
