/*
 * Holds interface versions and resource aliases in concurrent maps and builds the names used to
 * log methods. getMethodNameToLog writes its result into the same alias map that putResourceAlias
 * fills, so a method key already stored there, whether computed or set by hand, is returned as is.
 */
package com.taobao.csp.sentinel.util;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 维护HSF接口版本和资源别名的工具类
 * 
 * @Description 用于logMethodName使用
 *
 */
public class HsfVersionUtil {

    /**
     * Interface class name to its version; an interface without an entry is logged with an empty
     * version.
     */
    static Map<String, String> hsfVersions = new ConcurrentHashMap<String, String>();

    public static void addHsfVersion(String interfaceName, String version) {
        hsfVersions.put(interfaceName, version);
    }

    public static String getHsfVersion(String interfaceName) {
        return hsfVersions.get(interfaceName);
    }

    /**
     * Resource name or method key to alias; computed method names are cached here and never
     * refreshed, so a version added after the first call for a method is not shown.
     */
    static Map<String, String> aliasMap = new ConcurrentHashMap<String, String>();

    public static final String getResourceAlias(ResourceWraper resource) {
        // Returns "" instead of null for a resource without an alias.
        return aliasMap.get(resource.getName()) == null ? "" : aliasMap.get(resource.getName());
    }

    /**
     * 获取用于日志的方法名（类名:版本@方法名~参数类型简写），结果会缓存，如果获取失败返回""
     * 
     * @param method method name to get
     * @return methodName(version,signature)
     */
    public static final String getMethodNameToLog(Method method) {
        try {
            String methodName = method.getName();
            String declaredClass = method.getDeclaringClass().getName();
            String key = MethodUtil.getMethodName(method);
            if (aliasMap.get(key) != null) {
                return aliasMap.get(key);
            }
            String version = hsfVersions.get(declaredClass) == null ? "" : hsfVersions.get(declaredClass);
            // For foo(String, int) declared in com.x.Svc with no registered version this gives
            // "com.x.Svc:@foo~Si".
            methodName = declaredClass + ":" + version + "@" + methodName;
            StringBuilder logMethodBuilder = new StringBuilder(methodName);
            logMethodBuilder.append('~');
            // 参数信息
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes != null) {
                for (Class<?> argSig : parameterTypes) {
                    String strArgsig = argSig.getName();
                    if (StringUtils.isEmpty(strArgsig)) {
                        continue;
                    }
                    // lastIndexOf returns -1 for names without a dot, so index is 0 and a
                    // primitive such as int contributes its first letter, 'i'.
                    int index = strArgsig.lastIndexOf('.') + 1;
                    if (index < 0) {
                        logMethodBuilder.append(strArgsig);
                    } else {
                        // Only the first letter of each simple name is kept, so String and Set
                        // both give 'S'.
                        logMethodBuilder.append(strArgsig.charAt(index));
                    }
                }
            }
            aliasMap.put(key, logMethodBuilder.toString());
            return logMethodBuilder.toString();
        } catch (Throwable e) {
            // Any failure returns "" and caches nothing, so the next call tries again.
            RecordLog.info("could not get hsf methord version info:" + method.getName());
            return "";
        }
    }

    public static void putResourceAlias(String target, String alias) {
        aliasMap.put(target, alias);
    }
}
