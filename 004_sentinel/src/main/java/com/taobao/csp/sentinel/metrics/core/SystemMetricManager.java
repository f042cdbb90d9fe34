/*
 * Gathers one snapshot of machine and JVM figures into a fresh map keyed by figure name, read from
 * the platform MXBeans and the Runtime on every call.
 */
package com.taobao.csp.sentinel.metrics.core;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.HashMap;
import java.util.Map;

/**
 * The system figures of the metrics command: load, processors, JVM heap and threads, and the machine's
 * memory where the JVM reports it.
 */
public class SystemMetricManager {

    public static Map<String, Object> getSystemMetricsStats() {
        Map<String, Object> metrics = new HashMap<String, Object>();
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        metrics.put("systemLoadAverage", os.getSystemLoadAverage());
        metrics.put("availableProcessors", os.getAvailableProcessors());
        // Process CPU, memory and swap figures exist only on the com.sun.management subtype, so on
        // other JVMs those five keys are absent from the map rather than zero.
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            com.sun.management.OperatingSystemMXBean sunOs = (com.sun.management.OperatingSystemMXBean) os;
            metrics.put("processCpuLoad", sunOs.getProcessCpuLoad());
            metrics.put("totalPhysicalMemory", sunOs.getTotalPhysicalMemorySize());
            metrics.put("freePhysicalMemory", sunOs.getFreePhysicalMemorySize());
            metrics.put("totalSwapSpace", sunOs.getTotalSwapSpaceSize());
            metrics.put("freeSwapSpace", sunOs.getFreeSwapSpaceSize());
        }
        Runtime runtime = Runtime.getRuntime();
        // Heap in use is the allocated heap minus its free part: 512 MB allocated with 200 MB free
        // gives 312 MB, reported in bytes.
        metrics.put("heapUsed", runtime.totalMemory() - runtime.freeMemory());
        metrics.put("heapMax", runtime.maxMemory());
        metrics.put("threadCount", ManagementFactory.getThreadMXBean().getThreadCount());
        return metrics;
    }
}
