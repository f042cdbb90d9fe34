/*
 * Immutable value holder for one connector's request figures: its name, error count, accumulated
 * processing time and request count, all fixed by the constructor and exposed only through
 * getters, with the time held as a long while the counts are ints.
 */
package com.taobao.csp.sentinel.metrics.objects;

/**
 * The request figures of one Tomcat connector (its GlobalRequestProcessor MBean).
 */
public class ConnectorGlobalStat {

    private final String name;
    private final int errorCount;
    private final long processingTime;
    private final int requestCount;

    public ConnectorGlobalStat(String name, int errorCount, long processingTime, int requestCount) {
        this.name = name;
        this.errorCount = errorCount;
        this.processingTime = processingTime;
        this.requestCount = requestCount;
    }

    public String getName() {
        return name;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public long getProcessingTime() {
        return processingTime;
    }

    public int getRequestCount() {
        return requestCount;
    }
}
