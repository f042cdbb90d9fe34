// Stand-in for the JSON library's generic type holder (com.alibaba.fastjson.TypeReference).
package com.alibaba.fastjson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Subclassed anonymously, e.g. new TypeReference<Map<String, String>>() {}, to carry T. */
public class TypeReference<T> {
    private final Type type;

    protected TypeReference() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
