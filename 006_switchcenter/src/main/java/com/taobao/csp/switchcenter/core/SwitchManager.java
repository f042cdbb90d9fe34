package com.taobao.csp.switchcenter.core;

import com.alibaba.fastjson.JSON;
import com.taobao.csp.courier.ICommandProcessor;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.switchcenter.annotation.AppSwitch;
import com.taobao.csp.switchcenter.bean.Switch;
import com.taobao.csp.switchcenter.core.command.AddCommand;
import com.taobao.csp.switchcenter.core.command.GetCommand;
import com.taobao.csp.switchcenter.core.command.ListCommand;
import com.taobao.csp.switchcenter.core.command.MonitorCommand;
import com.taobao.csp.switchcenter.core.command.RemoveCommand;
import com.taobao.csp.switchcenter.core.command.SetCommand;
import com.taobao.csp.switchcenter.core.command.VersionCommand;
import com.taobao.csp.switchcenter.core.command.ViewCommand;
import com.taobao.csp.switchcenter.exception.SwitchCenterException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers switch classes and reads and changes their switches.
 */
public class SwitchManager {

    private static boolean commandsRegistered;

    /**
     * Registers for the app every static field of the classes that carries @AppSwitch. The first
     * call registers the switch commands with the command center, named after their classes:
     * list, get, set, add, remove, view, monitor, version.
     */
    public static synchronized void register(String appName, Class<?>... switchClasses) {
        if (!commandsRegistered) {
            for (ICommandProcessor c : new ICommandProcessor[] { new ListCommand(), new GetCommand(), new SetCommand(), new AddCommand(),
                    new RemoveCommand(), new ViewCommand(), new MonitorCommand(), new VersionCommand() }) {
                com.taobao.csp.courier.CommandCenter.registerCommand(c.getClass().getSimpleName().replace("Command", "").toLowerCase(), c);
            }
            commandsRegistered = true;
        }
        for (Class<?> switchClass : switchClasses) {
            for (Field field : switchClass.getDeclaredFields()) {
                AppSwitch appSwitch = field.getAnnotation(AppSwitch.class);
                if (appSwitch == null || !Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                SwitchCallback callback = null;
                try {
                    if (appSwitch.callback() != SwitchCallback.class) {
                        callback = appSwitch.callback().newInstance();
                    }
                } catch (Exception e) {
                    throw new SwitchCenterException(e);
                }
                SwitchContainer.put(appName, new Switch(switchClass.getSimpleName() + "." + field.getName(), field, appSwitch, callback));
            }
        }
    }

    public static Collection<Switch> getSwitchList(String appName) {
        return SwitchContainer.getSwitches(appName).values();
    }

    public static boolean contains(String appName, String name) {
        return SwitchContainer.getSwitchBean(appName, name) != null;
    }

    public static Switch getSwitch(String appName, String name) {
        return SwitchContainer.getSwitchBean(appName, name);
    }

    public static String getStrValue(String appName, String name) {
        Switch s = getSwitch(appName, name);
        return s == null ? null : s.getStrValue();
    }

    /**
     * Sets the switch to the text converted to its field's type. False, with the field unchanged,
     * for an unknown switch or a text the field can't take.
     */
    public static synchronized boolean setValue(String appName, String name, String value) {
        Switch s = getSwitch(appName, name);
        if (s == null) {
            return false;
        }
        try {
            apply(s, convert(value, s.getType()));
            return true;
        } catch (Exception e) {
            RecordLog.info("App --> " + appName + " , switch --> " + name + " can't take value " + value, e);
            return false;
        }
    }

    /**
     * Puts the item key and value into a map switch, or adds the value to a collection switch.
     */
    public static boolean add(String appName, String name, String key, String value) {
        return changeItem(appName, name, key, value, true);
    }

    /**
     * Removes the item key from a map switch, or the value from a collection switch; false when it
     * isn't there.
     */
    public static boolean remove(String appName, String name, String key, String value) {
        return changeItem(appName, name, key, value, false);
    }

    /**
     * The last-modified time of each of the app's switches, as JSON.
     */
    public static String monitor(String appName) {
        Map<String, Long> times = new LinkedHashMap<String, Long>();
        for (Switch s : getSwitchList(appName)) {
            times.put(s.getName(), s.getLastModifiedTime());
        }
        return JSON.toJSONString(times);
    }

    /**
     * Works on a copy of the value, which then replaces it, so readers never see a half change.
     */
    @SuppressWarnings("unchecked")
    private static synchronized boolean changeItem(String appName, String name, String key, String value, boolean add) {
        Switch s = getSwitch(appName, name);
        if (s == null) {
            return false;
        }
        try {
            Type type = s.getType();
            Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[] { Object.class, Object.class };
            Object copy = convert(s.getStrValue(), type);
            Object item = convert(copy instanceof Map ? key : value, args[0]);
            if (item == null || "".equals(item)) {
                return false;
            }
            if (copy instanceof Map) {
                Map<Object, Object> map = (Map<Object, Object>) copy;
                if (add) {
                    map.put(item, convert(value, args[1]));
                } else if (!map.containsKey(item)) {
                    return false;
                } else {
                    map.remove(item);
                }
            } else if (!(copy instanceof Collection)) {
                return false;
            } else if (add ? !((Collection<Object>) copy).add(item) : !((Collection<Object>) copy).remove(item)) {
                return false;
            }
            apply(s, copy);
            return true;
        } catch (Exception e) {
            RecordLog.info("App --> " + appName + " , switch --> " + name + " can't change item " + key + " , " + value, e);
            return false;
        }
    }

    private static Object convert(String text, Type type) {
        return type == String.class || type == Object.class ? text : JSON.parseObject(text, type);
    }

    private static void apply(Switch s, Object value) throws IllegalAccessException {
        Object oldValue = s.getValue();
        s.getField().set(null, value);
        s.setLastModifiedTime(System.currentTimeMillis());
        if (s.getCallback() != null) {
            try {
                s.getCallback().callback(oldValue, value);
            } catch (RuntimeException e) {
                RecordLog.info("Callback of switch --> " + s.getName() + " failed, ", e);
            }
        }
    }
}
