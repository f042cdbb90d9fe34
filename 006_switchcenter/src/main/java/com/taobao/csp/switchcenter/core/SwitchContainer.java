package com.taobao.csp.switchcenter.core;

import com.taobao.csp.switchcenter.bean.Switch;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The registered switches, by app name and switch key.
 */
public class SwitchContainer {

    /**
     * The app a command means when it names none.
     */
    public static final String DEFAULT_APP_NAME = "default";

    private static final ConcurrentMap<String, Map<String, Switch>> SWITCHES = new ConcurrentHashMap<String, Map<String, Switch>>();

    static synchronized void put(String appName, Switch s) {
        Map<String, Switch> switches = new TreeMap<String, Switch>(getSwitches(appName));
        switches.put(s.getName(), s);
        SWITCHES.put(appName, Collections.unmodifiableMap(switches));
    }

    /**
     * The app's switches sorted by key; empty for an unknown app.
     */
    static Map<String, Switch> getSwitches(String appName) {
        Map<String, Switch> switches = appName == null ? null : SWITCHES.get(appName);
        return switches == null ? Collections.<String, Switch>emptyMap() : switches;
    }

    public static Field getSwitchField(String appName, String key) {
        Switch s = getSwitchBean(appName, key);
        return s == null ? null : s.getField();
    }

    public static Switch getSwitchBean(String appName, String key) {
        return key == null ? null : getSwitches(appName).get(key);
    }
}
