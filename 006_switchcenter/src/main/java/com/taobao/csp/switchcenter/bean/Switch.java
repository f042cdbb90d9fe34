package com.taobao.csp.switchcenter.bean;

import com.alibaba.fastjson.JSON;
import com.taobao.csp.switchcenter.annotation.AppSwitch;
import com.taobao.csp.switchcenter.core.SwitchCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * One declared switch: a static field carrying @AppSwitch, registered for an app under the key
 * "<namespace>.<field name>", the namespace being the declaring class's simple name.
 */
public class Switch {

    /**
     * How much harm a wrong value of the switch does, p1 being the most.
     */
    public enum Level {
        p1, p2, p3, p4
    }

    private final String name;
    private final Field field;
    private final AppSwitch appSwitch;
    private final SwitchCallback callback;
    private volatile long lastModifiedTime;

    public Switch(String name, Field field, AppSwitch appSwitch, SwitchCallback callback) {
        this.name = name;
        this.field = field;
        this.appSwitch = appSwitch;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public Field getField() {
        return field;
    }

    public Type getType() {
        return field.getGenericType();
    }

    public Object getValue() {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A String value as it is, any other as JSON text.
     */
    public String getStrValue() {
        Object value = getValue();
        return value == null || value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    public AppSwitch getAppSwitch() {
        return appSwitch;
    }

    public SwitchCallback getCallback() {
        return callback;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
