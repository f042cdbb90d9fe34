// Stand-in for the JSON library's object (com.alibaba.fastjson.JSONObject): an ordered map with typed getters, via Jackson.
package com.alibaba.fastjson;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JSONObject extends JSON implements Map<String, Object> {
    /**
     * Keys always keep insertion order here, whereas fastjson's default JSONObject is backed by a
     * HashMap and does not keep key order.
     */
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    /** The value as clazz; maps and lists asked for as String come back as JSON text. */
    public <T> T getObject(String key, Class<T> clazz) {
        Object value = map.get(key);
        if (value == null || clazz.isInstance(value)) {
            return clazz.cast(value);
        }
        if (clazz == String.class) {
            return clazz.cast(value instanceof Map || value instanceof Collection ? toJSONString(value) : value.toString());
        }
        try {
            return MAPPER.convertValue(value, clazz);
        } catch (IllegalArgumentException e) {
            throw new JSONException("can not cast " + key + " to " + clazz.getName(), e);
        }
    }

    public Long getLong(String key) {
        return getObject(key, Long.class);
    }

    /** A nested object; a string value is parsed as JSON text. */
    public JSONObject getJSONObject(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return parseObject((String) value);
        }
        return (JSONObject) toJava(MAPPER.valueToTree(value));
    }

    public int size() { return map.size(); }
    public boolean isEmpty() { return map.isEmpty(); }
    public boolean containsKey(Object key) { return map.containsKey(key); }
    public boolean containsValue(Object value) { return map.containsValue(value); }
    public Object get(Object key) { return map.get(key); }
    public Object put(String key, Object value) { return map.put(key, value); }
    public Object remove(Object key) { return map.remove(key); }
    public void putAll(Map<? extends String, ?> m) { map.putAll(m); }
    public void clear() { map.clear(); }
    public Set<String> keySet() { return map.keySet(); }
    public Collection<Object> values() { return map.values(); }
    public Set<Map.Entry<String, Object>> entrySet() { return map.entrySet(); }
    @Override public boolean equals(Object o) { return map.equals(o); }
    @Override public int hashCode() { return map.hashCode(); }
}
