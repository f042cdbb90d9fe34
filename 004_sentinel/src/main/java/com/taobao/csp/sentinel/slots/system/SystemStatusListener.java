/*
 * Samples operating-system figures on each tick and turns them into a degrade or recover signal
 * for SentinelSystemRuleManager. tick stores load, free memory and swap ratio in volatile fields,
 * which the getters hand to other threads. It then compares them with the manager's limits in a
 * fixed order: load, memory, swap. Only the first limit passed sets the reason. Under
 * SentinelTimer the interval is read again after every tick, so a changed setting applies from the
 * next run.
 */
package com.taobao.csp.sentinel.slots.system;

import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.properties.SystemDetectInterval;
import com.taobao.csp.sentinel.util.SentinelTimer;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/**
 * Reads the machine's load average, free physical memory and swap use at the system detect interval; when one passes the
 * system rules' limits, it tells SentinelSystemRuleManager to degrade, naming the reason ("load", "memory"
 * or "swap"), otherwise to recover.
 */
public class SystemStatusListener implements SentinelTimer.TimerListener {

    volatile double currentLoad = -1;
    volatile double currentSwapRatio = -1;
    volatile long currentFreeMemory = -1;
    /**
     * Not reset on recovery, so it keeps naming the last degrade cause.
     */
    volatile String reason = "";

    @Override
    public void tick() {
        try {
            OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
            // getSystemLoadAverage returns a negative value on platforms that offer no load
            // average.
            currentLoad = os.getSystemLoadAverage();
            // Memory and swap need the com.sun extension of the bean. Without it both keep their
            // previous values, which is -1 until a reading succeeds.
            if (os instanceof com.sun.management.OperatingSystemMXBean) {
                com.sun.management.OperatingSystemMXBean sunOs = (com.sun.management.OperatingSystemMXBean) os;
                currentFreeMemory = sunOs.getFreePhysicalMemorySize();
                long totalSwap = sunOs.getTotalSwapSpaceSize();
                // Used swap over total swap, with a zero total counted as no use so there is no
                // division by zero. For example, 8 GB total with 2 GB free gives 6/8 = 0.75.
                currentSwapRatio = totalSwap <= 0 ? 0 : (double) (totalSwap - sunOs.getFreeSwapSpaceSize()) / totalSwap;
            }
            if (currentLoad > SentinelSystemRuleManager.getHighestSystemLoad()) {
                reason = "load";
                SentinelSystemRuleManager.downgrade();
            } else if (currentFreeMemory >= 0 && currentFreeMemory < SentinelSystemRuleManager.getMinFreeMemory()) {
                reason = "memory";
                SentinelSystemRuleManager.downgrade();
            } else if (currentSwapRatio > SentinelSystemRuleManager.getHighestSwapRatio()) {
                reason = "swap";
                SentinelSystemRuleManager.downgrade();
            } else {
                SentinelSystemRuleManager.upgrade();
            }
        } catch (Throwable e) {
            // The state is left as it was, so a failed reading neither degrades nor recovers.
            RecordLog.info("read system status error", e);
        }
    }

    /** The app's system detect interval ("&lt;app&gt;-system-interval", in seconds, default 10). */
    @Override
    public int getIntervalTimeInMilliseconds() {
        String appName = AppNameUtils.getAppName();
        Integer seconds = appName == null ? null : SystemDetectInterval.getInstance(appName).get();
        // A missing or non-positive setting gives 1 * 1000 = 1000 ms, and a setting of 5 gives
        // 5000 ms.
        return (seconds == null || seconds <= 0 ? 1 : seconds) * 1000;
    }

    public double getSystemAverageLoad() {
        return currentLoad;
    }

    public double getSwapRatio() {
        return currentSwapRatio;
    }

    public long getFreeMemory() {
        return currentFreeMemory;
    }
}
