/*
 * Holds no figures of its own; each figure is recomputed on every call from the current children,
 * and the average response time is their mean weighted by pass rate. Children are added by
 * replacing the whole set, so each loop here walks one set from a single getChildList call, and a
 * child added during the loop is only counted on the next call.
 */
package com.taobao.csp.sentinel.node;

import com.taobao.csp.sentinel.slotchain.ResourceWraper;

/**
 * The entrance node of a context (and the tree's root). Its figures are the sums over its children.
 */
public class EntranceNode extends DefaultNode {

    private static final long serialVersionUID = 1L;

    public EntranceNode(ResourceWraper id, ClusterNode clusterNode) {
        super(id, clusterNode);
    }

    @Override
    public double passQps() {
        double r = 0;
        for (Node node : getChildList()) {
            r += node.passQps();
        }
        return r;
    }

    @Override
    public double passReqQps() {
        double r = 0;
        for (Node node : getChildList()) {
            r += node.passReqQps();
        }
        return r;
    }

    @Override
    public double blockedQps() {
        double r = 0;
        for (Node node : getChildList()) {
            r += node.blockedQps();
        }
        return r;
    }

    @Override
    public double exceptionQps() {
        double r = 0;
        for (Node node : getChildList()) {
            r += node.exceptionQps();
        }
        return r;
    }

    /** The children's response times weighted by their completed calls. */
    @Override
    public double avgRt() {
        double rt = 0;
        double done = 0;
        for (Node node : getChildList()) {
            rt += node.avgRt() * node.passQps();
            done += node.passQps();
        }
        // The weight is each child's passQps. Children with rt 10 at 30 qps and rt 40 at 10 qps
        // give (300 + 400) / 40 = 17.5. When no child passes anything, done is 0, and 0 is
        // returned instead of dividing by zero.
        return done == 0 ? 0 : rt / done;
    }

    @Override
    public int curThreadNum() {
        int r = 0;
        for (Node node : getChildList()) {
            r += node.curThreadNum();
        }
        return r;
    }

    @Override
    public long totalRequest() {
        long r = 0;
        for (Node node : getChildList()) {
            r += node.totalRequest();
        }
        return r;
    }

    @Override
    public long blockedRequest() {
        long r = 0;
        for (Node node : getChildList()) {
            r += node.blockedRequest();
        }
        return r;
    }
}
