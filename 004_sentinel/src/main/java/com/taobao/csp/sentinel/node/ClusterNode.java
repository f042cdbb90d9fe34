package com.taobao.csp.sentinel.node;

import com.taobao.csp.sentinel.lrumap.ConcurrentLinkedHashMap;
import com.taobao.csp.sentinel.util.SentinelRollingNumber;
import com.taobao.csp.sentinel.util.SentinelRollingNumberEvent;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Statistics of one resource over all contexts, shared by every DefaultNode of the resource, with the
 * statistics of each calling origin.
 */
public class ClusterNode extends StatisticNode {

    private static final long serialVersionUID = 1L;

    private final Map<String, StatisticNode> originCountMap = new ConcurrentHashMap<String, StatisticNode>();

    /** Values kept per parameter index; the least recently passed value is dropped first. */
    static final int MAX_PARAM_VALUES = 2000;

    /** Per parameter index, the passed calls of each argument value over the last second. */
    private final transient Map<Integer, ConcurrentLinkedHashMap<Object, SentinelRollingNumber>> paramCounters =
        new ConcurrentHashMap<Integer, ConcurrentLinkedHashMap<Object, SentinelRollingNumber>>();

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

    /** Counts a passed call into the statistics of each of its non-null arguments. */
    public void addPassParam(int count, Object... args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                continue;
            }
            ConcurrentLinkedHashMap<Object, SentinelRollingNumber> values = paramCounters.get(i);
            if (values == null) {
                synchronized (paramCounters) {
                    values = paramCounters.get(i);
                    if (values == null) {
                        values = new ConcurrentLinkedHashMap.Builder<Object, SentinelRollingNumber>()
                            .maximumWeightedCapacity(MAX_PARAM_VALUES).build();
                        paramCounters.put(i, values);
                    }
                }
            }
            SentinelRollingNumber counter;
            synchronized (values) {
                counter = values.get(args[i]);
                if (counter == null) {
                    counter = new SentinelRollingNumber(500, 2, 1);
                    values.put(args[i], counter);
                }
            }
            counter.add(SentinelRollingNumberEvent.REQUEST_PASSED, count);
        }
    }

    /** Passed calls within the last second whose argument at index was value. */
    public double getParamCount(int index, Object value) {
        ConcurrentLinkedHashMap<Object, SentinelRollingNumber> values = paramCounters.get(index);
        SentinelRollingNumber counter = values == null ? null : values.get(value);
        return counter == null ? 0 : counter.getLatestRollingSum(SentinelRollingNumberEvent.REQUEST_PASSED);
    }

    /** The number busiest values of the argument at index with their counts of the last second, busiest first. */
    public Map<Object, Double> getTopParamCount(int index, int number) {
        Map<Object, Double> top = new LinkedHashMap<Object, Double>();
        ConcurrentLinkedHashMap<Object, SentinelRollingNumber> values = paramCounters.get(index);
        if (values == null) {
            return top;
        }
        List<Map.Entry<Object, Double>> counts = new ArrayList<Map.Entry<Object, Double>>();
        for (Map.Entry<Object, SentinelRollingNumber> e : values.entrySet()) {
            long count = e.getValue().getLatestRollingSum(SentinelRollingNumberEvent.REQUEST_PASSED);
            if (count > 0) {
                counts.add(new AbstractMap.SimpleEntry<Object, Double>(e.getKey(), (double) count));
            }
        }
        Collections.sort(counts, new Comparator<Map.Entry<Object, Double>>() {
            @Override
            public int compare(Map.Entry<Object, Double> a, Map.Entry<Object, Double> b) {
                return Double.compare(b.getValue(), a.getValue());
            }
        });
        for (Map.Entry<Object, Double> e : counts.subList(0, Math.min(number, counts.size()))) {
            top.put(e.getKey(), e.getValue());
        }
        return top;
    }
}
