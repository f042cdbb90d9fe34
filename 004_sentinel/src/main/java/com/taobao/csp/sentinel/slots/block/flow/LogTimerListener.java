/*
 * Once a second, for each resource with hot parameter rules, logs the 100 most counted values of
 * the parameter each rule watches, taken from the resource's cluster node. All lines written in
 * one tick share one timestamp, and resources without a cluster node are skipped.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slotchain.StringResourceWraper;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;
import com.taobao.csp.sentinel.util.ResourceLogUtil;
import com.taobao.csp.sentinel.util.SentinelTimer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Timer clock for hot param record every second
 */
public class LogTimerListener implements SentinelTimer.TimerListener {

    static final String source = "HSF";

    @Override
    public void tick() {
        // Iterates over its own copy of the rule map, so changes to the managed map during the
        // tick do not affect the loop.
        Map<String, List<HotParamRule>> rules = new HashMap<String, List<HotParamRule>>();
        rules.putAll(HotParamRuleManager.getFlowRules());

        if (rules.isEmpty()) {
            return;
        }

        // Formatted once per tick, so all lines logged in this tick carry the same time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        String dateTime = dateFormat.format(date);

        try {
            HashMap<ResourceWraper, ClusterNode> nodeMap = ClusterBuilderSlot.getClusterNodeMap();

            Iterator<Map.Entry<String, List<HotParamRule>>> iter = rules.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<HotParamRule>> entry = iter.next();
                // Resources are looked up as CUSTOM nodes keyed by name, so the wrapper must match
                // how the cluster node was created.
                ResourceWraper resource = new StringResourceWraper(entry.getKey(), NodeType.CUSTOM.name());

                for (HotParamRule paramRule : entry.getValue()) {
                    String desc = paramRule.getType();
                    int index = paramRule.getParamIdx();

                    // A resource never entered has no cluster node, so its rules are skipped
                    // without logging.
                    ClusterNode node = nodeMap.get(resource);

                    if (node == null) {
                        continue;
                    }

                    // Reads the top 100 values at the rule's parameter index; rules sharing a
                    // resource and index log the same values under their own type label.
                    Map<Object, Double> topObject = node.getTopParamCount(index, 100);
                    ResourceLogUtil.logNode(dateTime, entry.getKey(), desc, topObject);
                }
            }
        } catch (Exception e) {
            RecordLog.info(e.getMessage(), e);
        }
    }

    @Override
    public int getIntervalTimeInMilliseconds() {
        // Sets the one-second period between ticks.
        return 1000;
    }

}
