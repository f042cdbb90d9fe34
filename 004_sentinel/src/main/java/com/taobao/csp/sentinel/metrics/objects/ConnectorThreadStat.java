package com.taobao.csp.sentinel.metrics.objects;

/**
 * The thread pool figures of one Tomcat connector (its ThreadPool MBean).
 */
public class ConnectorThreadStat {

    private final String name;
    private final int threadCount;
    private final int threadBusy;

    /** threadCount is the pool's maximum size. */
    public ConnectorThreadStat(String name, int threadCount, int threadBusy) {
        this.name = name;
        this.threadCount = threadCount;
        this.threadBusy = threadBusy;
    }

    public String getName() {
        return name;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getThreadBusy() {
        return threadBusy;
    }
}
