/*
 * Holds the shared int codes and string constants used by the rule types.
 */
package com.taobao.csp.sentinel.slots.block;

/**
 * 每个规则类型均为内部定义的常量。
 */
public class RuleConstant {
    /**
     * These codes reuse the values 0 and 1 that the following groups also use (DIRECT=0, RELATE=1,
     * CHAIN=2), so an int alone does not say which group it belongs to; compare it only against
     * its own group.
     */
    public static final int THREAD = 0;
    public static final int QPS = 1;


    public static final int WHILE = 0;
    public static final int BLACK = 1;

    public static final int DIRECT = 0;
    public static final int RELATE = 1;
    public static final int CHAIN = 2;

    public static final String DATA = "data";
    public static final String VERSION = "ver";
    public static final String RULEID = "ruleId";
    
    public static final String DIAMOND_GROUP = "asp-sentinel";
    public static final String FLOW_SUFFIX = "-flow";
    public static final String AUTHORITY_SUFFIX = "-authority";
    public static final String DEGRADE_SUFFIX = "-degrade";
    public static final String HOTPARAM_SUFFIX = "-hotparam";
    public static final String HOTITEM_PREFIX = "hotitem-";
    public static final String SYSTEM_SUFFIX = "-system";
    public static final String OFFLINE_SUFFIX = "-offline";
    public static final String SYSTEM_DETECT_INTERVAL = "-system-interval";
    public static final String FLOW_INTERVAL = "-flowinterval";
}
