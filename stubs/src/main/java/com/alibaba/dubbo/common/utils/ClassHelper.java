// Stand-in for the RPC framework's class-name helper.
package com.alibaba.dubbo.common.utils;

public class ClassHelper {

    private static final Class<?>[] PRIMITIVES = {boolean.class, byte.class, char.class, short.class,
            int.class, long.class, float.class, double.class, void.class};

    /** The primitive class of a name such as "int", else null. */
    public static Class<?> resolvePrimitiveClassName(String name) {
        for (Class<?> type : PRIMITIVES) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return null;
    }

    public static Class<?> forName(String name, ClassLoader classLoader) throws ClassNotFoundException {
        return Class.forName(name, true, classLoader);
    }
}
