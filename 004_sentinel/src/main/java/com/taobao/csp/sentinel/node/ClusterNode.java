package com.taobao.csp.sentinel.node;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Statistics of one resource over all contexts, shared by every DefaultNode of the resource, with the
 * statistics of each calling origin.
 */
public class ClusterNode extends StatisticNode {

    private static final long serialVersionUID = 1L;

    private final Map<String, StatisticNode> originCountMap = new ConcurrentHashMap<String, StatisticNode>();

    private NodeCounters counters;

    /** The origin's statistics for this resource, built on first use. */
    public StatisticNode getOriginNode(String origin) {
        StatisticNode node = originCountMap.get(origin);
        if (node == null) {
            synchronized (originCountMap) {
                node = originCountMap.get(origin);
                if (node == null) {
                    node = new StatisticNode();
                    originCountMap.put(origin, node);
                }
            }
        }
        return node;
    }

    public Map<String, StatisticNode> getOriginCountMap() {
        return originCountMap;
    }

    /** Takes a serializable copy of the current figures, see {@link #getCounters()}. */
    public void setCounters() {
        counters = new NodeCounters(this);
    }

    public NodeCounters getCounters() {
        return counters;
    }
}
