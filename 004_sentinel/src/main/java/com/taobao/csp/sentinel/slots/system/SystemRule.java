package com.taobao.csp.sentinel.slots.system;

/**
 * Limits on the machine and on all inbound traffic, applying on the machines of its group (every machine
 * when it has none). A limit of zero or below is not set.
 */
public class SystemRule {

    private String group;
    private double highestSystemLoad = -1;
    private double highestSwapRatio = -1;
    /** Free physical memory in bytes below which the system is degraded. */
    private long minFreeMemory = -1;
    private long avgRt = -1;
    private long maxThread = -1;
    private double qps = -1;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public double getHighestSystemLoad() {
        return highestSystemLoad;
    }

    public void setHighestSystemLoad(double highestSystemLoad) {
        this.highestSystemLoad = highestSystemLoad;
    }

    public double getHighestSwapRatio() {
        return highestSwapRatio;
    }

    public void setHighestSwapRatio(double highestSwapRatio) {
        this.highestSwapRatio = highestSwapRatio;
    }

    public long getMinFreeMemory() {
        return minFreeMemory;
    }

    public void setMinFreeMemory(long minFreeMemory) {
        this.minFreeMemory = minFreeMemory;
    }

    public long getAvgRt() {
        return avgRt;
    }

    public void setAvgRt(long avgRt) {
        this.avgRt = avgRt;
    }

    public long getMaxThread() {
        return maxThread;
    }

    public void setMaxThread(long maxThread) {
        this.maxThread = maxThread;
    }

    public double getQps() {
        return qps;
    }

    public void setQps(double qps) {
        this.qps = qps;
    }
}
