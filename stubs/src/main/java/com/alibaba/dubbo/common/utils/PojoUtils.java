// Stand-in for the RPC framework's POJO helper.
package com.alibaba.dubbo.common.utils;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class PojoUtils {

    /** True for a bean class: not a primitive, wrapper, string, date, enum, array, collection or map. */
    public static boolean isPojo(Class<?> type) {
        return !type.isPrimitive() && !type.isArray() && !type.isEnum() && type != String.class
                && type != Boolean.class && type != Character.class && !Number.class.isAssignableFrom(type)
                && !Date.class.isAssignableFrom(type) && !Collection.class.isAssignableFrom(type)
                && !Map.class.isAssignableFrom(type);
    }
}
