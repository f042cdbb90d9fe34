package com.taobao.csp.switchcenter.util;

import com.taobao.csp.sentinel.util.SentinelStringUtil;
import com.taobao.csp.switchcenter.bean.Switch;
import com.taobao.csp.switchcenter.core.SwitchManager;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwitchUtil {

    private static final String LOCAL_SWITCH_FILE_SUFFIX = ".json";

    public static PrintWriter getPrintWriter(OutputStream out) {
        return new PrintWriter(new OutputStreamWriter(out, Charset.forName("UTF-8")));
    }

    /**
     * The type as it is declared, with simple class names, e.g. Map<String, Integer>.
     */
    public static String getTypeString(Type type) {
        if (type instanceof Class) {
            return ((Class<?>) type).getSimpleName();
        }
        if (!(type instanceof ParameterizedType)) {
            return String.valueOf(type);
        }
        StringBuilder sb = new StringBuilder(getTypeString(((ParameterizedType) type).getRawType())).append('<');
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(getTypeString(args[i]));
        }
        return sb.append('>').toString();
    }

    /**
     * One switch a line: key, type, level, value and description.
     */
    public static String prettySwitchString(Collection<Switch> switches) {
        StringBuilder sb = new StringBuilder();
        for (Switch s : switches) {
            sb.append(s.getName()).append(" (").append(getTypeString(s.getType())).append(", ").append(s.getAppSwitch().level()).append(") = ")
                    .append(s.getStrValue()).append("    // ").append(s.getAppSwitch().des()).append('\n');
        }
        return sb.toString();
    }

    /**
     * A switch key is "<namespace>.<name>"; with no namespace the name is the key.
     */
    public static String caculateKey(String name, String namespace) {
        return StringUtil.nullOrBlank(namespace) || name == null ? name : namespace.trim() + "." + name.trim();
    }

    /**
     * Keys of older versions name the field alone: such a key stands for the app's one switch of
     * that field name. Any other key is kept.
     */
    public static String adapterOldVersionKey(String appName, String key) {
        if (key == null || SwitchManager.contains(appName, key)) {
            return key;
        }
        String found = null;
        for (Switch s : SwitchManager.getSwitchList(appName)) {
            if (s.getName().endsWith("." + key)) {
                if (found != null) {
                    return key;
                }
                found = s.getName();
            }
        }
        return found == null ? key : found;
    }

    /**
     * Values of older versions are taken as they are.
     */
    public static String adapterOldVersionValue(String appName, String key, String value) {
        return value;
    }

    /**
     * True when no classes are given or the field is declared in one of them.
     */
    public static boolean isFieldInClasses(Field field, Class<?>... classes) {
        if (classes == null || classes.length == 0) {
            return true;
        }
        for (Class<?> c : classes) {
            if (field.getDeclaringClass() == c) {
                return true;
            }
        }
        return false;
    }

    public static String getAppNameFromLocalSwitchFileName(String fileName) {
        return fileName.endsWith(LOCAL_SWITCH_FILE_SUFFIX) ? fileName.substring(0, fileName.length() - LOCAL_SWITCH_FILE_SUFFIX.length()) : fileName;
    }

    /**
     * The keys of config whose value is not the one in lastConfig.
     */
    public static Set<String> compareConfigMap(Map<String, String> config, Map<String, String> lastConfig) {
        Set<String> keys = new HashSet<String>();
        if (config == null) {
            return keys;
        }
        for (Map.Entry<String, String> entry : config.entrySet()) {
            if (lastConfig == null || !SentinelStringUtil.equals(entry.getValue(), lastConfig.get(entry.getKey()))) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }
}
