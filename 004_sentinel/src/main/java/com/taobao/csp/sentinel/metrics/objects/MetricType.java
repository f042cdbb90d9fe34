/*
 * Kinds of metrics, each carrying the lower-case name returned by getName.
 */
package com.taobao.csp.sentinel.metrics.objects;

public enum MetricType {
    TOMCAT("tomcat"), SYSTEM("system"), HSF("hsf");

    private final String name;

    MetricType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
