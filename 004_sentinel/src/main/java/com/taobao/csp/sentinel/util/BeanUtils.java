package com.taobao.csp.sentinel.util;

import java.lang.reflect.Field;

public class BeanUtils {

    /** The wrapper class of a primitive type; other types are returned as they are. */
    public static Class<?> getPrimitiveWrapper(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == void.class) {
            return Void.class;
        }
        return type;
    }

    /** Reads a field of the object, private ones and those of its superclasses included. */
    public static Object forceGetProperty(Object object, String propertyName) throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(propertyName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(propertyName);
    }
}
