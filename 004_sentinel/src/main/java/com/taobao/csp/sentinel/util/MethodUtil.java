package com.taobao.csp.sentinel.util;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

public class MethodUtil {

    /**
     * The resource name of a method: "declaringClass:method(paramType,...)".
     */
    public static String getMethodName(Method method) {
        StringBuilder sb = new StringBuilder();
        sb.append(method.getDeclaringClass().getName()).append(':').append(method.getName()).append('(');
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(types[i].getName());
        }
        return sb.append(')').toString();
    }

    /**
     * The interfaces the class and its superclasses implement, each once.
     */
    public static Class<?>[] getAllInterfaces(Class<?> clazz) {
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Class<?> itf : c.getInterfaces()) {
                interfaces.add(itf);
            }
        }
        return interfaces.toArray(new Class<?>[interfaces.size()]);
    }
}
