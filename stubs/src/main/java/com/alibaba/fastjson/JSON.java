// Stand-in for the JSON library's entry class (com.alibaba.fastjson.JSON): hands the work on to Jackson.
package com.alibaba.fastjson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.parser.Feature;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AccessorNamingStrategy;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.DefaultAccessorNamingStrategy;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * Beans are written through their getters and read through their setters; a property is named as
 * the accessor spells it, less its get/set/is prefix, with only the first letter lower-cased
 * (getLimit_app gives limit_app, getURL gives uRL). Unknown keys are skipped when reading.
 */
public abstract class JSON {

    static final ObjectMapper MAPPER = JsonMapper.builder()
            .accessorNaming(new AccessorNames())
            .disable(MapperFeature.INFER_PROPERTY_MUTATORS, MapperFeature.USE_GETTERS_AS_SETTERS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .serializationInclusion(JsonInclude.Include.NON_NULL)
            .build();

    public static String toJSONString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (IOException e) {
            throw new JSONException("write failed: " + e.getMessage(), e);
        }
    }

    /** Objects become JSONObject, arrays JSONArray, at every depth; null for blank text. */
    public static JSONObject parseObject(String text) {
        JsonNode node = read(text, MAPPER.constructType(JsonNode.class));
        if (node == null || node.isNull()) {
            return null;
        }
        if (!node.isObject()) {
            throw new JSONException("not a JSON object: " + text);
        }
        return (JSONObject) toJava(node);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return read(text, MAPPER.constructType(clazz));
    }

    public static <T> T parseObject(String text, TypeReference<T> type, Feature... features) {
        // The features are ignored in this stub; fastjson applies them as parser options.
        return read(text, MAPPER.constructType(type.getType()));
    }

    /** Reads into any type, e.g. a field's generic type. */
    public static <T> T parseObject(String text, java.lang.reflect.Type type, Feature... features) {
        // The features are dropped here as well.
        return read(text, MAPPER.constructType(type));
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return read(text, MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, clazz));
    }

    static <T> T read(String text, JavaType type) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(text, type);
        } catch (IOException e) {
            throw new JSONException("parse failed: " + e.getMessage(), e);
        }
    }

    static Object toJava(JsonNode node) {
        if (node.isObject()) {
            JSONObject object = new JSONObject();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> field = it.next();
                object.put(field.getKey(), toJava(field.getValue()));
            }
            return object;
        }
        if (node.isArray()) {
            JSONArray array = new JSONArray();
            for (JsonNode item : node) {
                array.add(toJava(item));
            }
            return array;
        }
        if (node.isNumber()) {
            // Decimals come out as Double here, where fastjson by default gives BigDecimal.
            return node.numberValue();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        return node.isNull() ? null : node.asText();
    }

    @Override
    public String toString() {
        return toJSONString(this);
    }

    /** Names a property from its accessor: prefix dropped, first letter lower-cased, the rest kept. */
    static final class AccessorNames extends DefaultAccessorNamingStrategy.Provider {
        private static final long serialVersionUID = 1L;

        @Override
        public AccessorNamingStrategy forPOJO(MapperConfig<?> config, AnnotatedClass target) {
            return new DefaultAccessorNamingStrategy(config, target, _setterPrefix, _getterPrefix,
                    _isGetterPrefix, _baseNameValidator) {
                @Override
                protected String legacyManglePropertyName(String basename, int offset) {
                    if (basename.length() <= offset) {
                        return null;
                    }
                    return Character.toLowerCase(basename.charAt(offset)) + basename.substring(offset + 1);
                }
            };
        }
    }
}
