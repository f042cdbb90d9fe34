// Stand-in for the plug-in container's service context: hands out the services the container registered.
package com.taobao.pandora.api.service;

import java.util.HashMap;
import java.util.Map;

public class Context {

    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public <T> void putService(Class<T> type, T service) {
        services.put(type, service);
    }

    public Object getService(Class<?> type) {
        return services.get(type);
    }
}
