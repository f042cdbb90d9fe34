/*
 * Immutable snapshot of a node's figures, copied into plain fields by the constructor so they can
 * be serialized and read later without touching the node again. The figures are read one after
 * another, so if the node is being updated meanwhile they come from slightly different instants.
 */
package com.taobao.csp.sentinel.node;

import java.io.Serializable;

/**
 * A serializable copy of a node's figures, taken by setCounters() before a node is sent to a client
 * (the rolling windows themselves are transient).
 */
public class NodeCounters implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set by the field initializer just before the constructor body reads the node, so it marks
     * the start of the snapshot in epoch milliseconds.
     */
    private final long timestamp = System.currentTimeMillis();
    private final double passQps;
    private final double passReqQps;
    private final double blockedQps;
    private final double totalQps;
    private final double exceptionQps;
    private final double avgRt;
    private final int curThreadNum;
    private final long totalRequest;
    private final long blockedRequest;

    /**
     * node must be non-null. Each getter call may recompute its figure; EntranceNode, for one,
     * sums its children each time.
     */
    public NodeCounters(Node node) {
        passQps = node.passQps();
        passReqQps = node.passReqQps();
        blockedQps = node.blockedQps();
        totalQps = node.totalQps();
        exceptionQps = node.exceptionQps();
        avgRt = node.avgRt();
        curThreadNum = node.curThreadNum();
        totalRequest = node.totalRequest();
        blockedRequest = node.blockedRequest();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getPassQps() {
        return passQps;
    }

    public double getPassReqQps() {
        return passReqQps;
    }

    public double getBlockedQps() {
        return blockedQps;
    }

    public double getTotalQps() {
        return totalQps;
    }

    public double getExceptionQps() {
        return exceptionQps;
    }

    public double getAvgRt() {
        return avgRt;
    }

    public int getCurThreadNum() {
        return curThreadNum;
    }

    public long getTotalRequest() {
        return totalRequest;
    }

    public long getBlockedRequest() {
        return blockedRequest;
    }
}
