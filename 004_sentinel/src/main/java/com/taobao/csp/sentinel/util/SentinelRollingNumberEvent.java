package com.taobao.csp.sentinel.util;

/**
 * What a rolling window counts.
 */
public enum SentinelRollingNumberEvent {
    /** Calls let in by the checks. */
    REQUEST_PASSED,
    /** Calls blocked by a rule. */
    FLOW_BLOCKED,
    /** Calls completed (exited). */
    SUCCESS,
    /** Response time in milliseconds, summed over completed calls. */
    RT,
    /** Business exceptions traced. */
    EXCEPTION_THROWN
}
