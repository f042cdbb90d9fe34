package com.taobao.csp.sentinel.slots.system;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.util.SentinelTimer;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/**
 * Reads the machine's load average, free physical memory and swap use each second; when one passes the
 * system rules' limits, it tells SentinelSystemRuleManager to degrade, naming the reason ("load", "memory"
 * or "swap"), otherwise to recover.
 */
public class SystemStatusListener implements SentinelTimer.TimerListener {

    volatile double currentLoad = -1;
    volatile double currentSwapRatio = -1;
    volatile long currentFreeMemory = -1;
    volatile String reason = "";

    @Override
    public void tick() {
        try {
            OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
            currentLoad = os.getSystemLoadAverage();
            if (os instanceof com.sun.management.OperatingSystemMXBean) {
                com.sun.management.OperatingSystemMXBean sunOs = (com.sun.management.OperatingSystemMXBean) os;
                currentFreeMemory = sunOs.getFreePhysicalMemorySize();
                long totalSwap = sunOs.getTotalSwapSpaceSize();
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
            RecordLog.info("read system status error", e);
        }
    }

    @Override
    public int getIntervalTimeInMilliseconds() {
        return 1000;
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
