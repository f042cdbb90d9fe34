package com.taobao.csp.sentinel.util;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MethodUtil {

    private static final Map<Method, String> methodNames = new ConcurrentHashMap<Method, String>();

    /**
     * The method's resource name: "&lt;declaring class&gt;:&lt;method&gt;(&lt;parameter types,...&gt;)",
     * e.g. "com.x.Svc:find(java.lang.String,int)".
     */
    public static String getMethodName(Method method) {
        String name = methodNames.get(method);
        if (name == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(method.getDeclaringClass().getName()).append(':').append(method.getName()).append('(');
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(types[i].getName());
            }
            name = sb.append(')').toString();
            methodNames.put(method, name);
        }
        return name;
    }
}
