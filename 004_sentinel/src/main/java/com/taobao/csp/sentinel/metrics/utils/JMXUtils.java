package com.taobao.csp.sentinel.metrics.utils;

import com.taobao.csp.courier.RecordLog;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class JMXUtils {

    public static MBeanServer getMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    /** The object name, or null when the text is no valid name. */
    public static ObjectName createObjectName(String name) {
        try {
            return new ObjectName(name);
        } catch (Exception e) {
            RecordLog.info("invalid object name " + name, e);
            return null;
        }
    }

    /** The registered names matching the pattern; empty for a null pattern. */
    public static ObjectName[] getObjectNames(ObjectName pattern) {
        if (pattern == null) {
            return new ObjectName[0];
        }
        Set<ObjectName> names = getMBeanServer().queryNames(pattern, null);
        return names.toArray(new ObjectName[names.size()]);
    }
}
