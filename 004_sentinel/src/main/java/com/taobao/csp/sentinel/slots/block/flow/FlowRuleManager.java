/*
 * Keeps flow rules per resource name and runs them for FlowSlot; the first rule that fails raises
 * a FlowException naming its limit app. loadRules appends to a resource's existing list.
 * loadFlowConf and the property listener replace the whole set with putAll then retainAll, and
 * init(String) swaps in the property's map. FlowRule calls isOtherOrigin to decide whether an
 * "other" rule covers a caller.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import com.alibaba.fastjson.JSONArray;
import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.properties.FlowRulesProperty;
import com.taobao.csp.sentinel.properties.PropertyListener;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slots.block.BlockException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlowRuleManager {
    /**
     * Resource name to its rules, checked in list order; package-visible and reassigned by
     * init(String).
     */
    static Map<String, List<FlowRule>> flowRules = new ConcurrentHashMap<String, List<FlowRule>>();

    static {
        init();
    }


    /**
     * Stops at the first failing rule; a resource without rules always passes.
     */
    public static void checkFlow(ResourceWraper resource, Context context, DefaultNode node, int count) throws BlockException {
        if (flowRules == null) {
            return;
        }

        List<FlowRule> rules = flowRules.get(resource.getName());

        if (rules == null) {
            return;
        }

        for (FlowRule rule : rules) {
            if (!rule.passCheck(context, node, count)) {
                throw new FlowException(rule.getLimit_app());
            }
        }
    }

    public static boolean hasConfig(String resource) {
        return flowRules.containsKey(resource);
    }

    /**
     * An empty or null origin is never "other", so "other" rules skip callers without an origin.
     * Otherwise the origin counts as "other" unless a rule of this resource names it exactly: with
     * limit apps "a" and "other", origin "a" gives false and "b" gives true.
     */
    public static boolean isOtherOrigin(String origin, String resourceName) {
        if (StringUtils.isEmpty(origin)) {
            return false;
        }

        if (flowRules != null) {
            List<FlowRule> rules = flowRules.get(resourceName);
            if (rules != null) {
                for (FlowRule rule : rules) {
                    if (origin.equals(rule.getLimit_app())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Adds to each resource's existing rules instead of replacing them, so loading the same rules
     * twice duplicates them. If this throws, the rules already added stay.
     */
    public static void loadRules(List<FlowRule> rules) {
        try {
            for (FlowRule rule : rules) {
                // Keyed by identity, which checkFlow looks up as the resource name.
                String key = rule.getIdentity();
                List<FlowRule> tmpRules = flowRules.get(key);
                // A new list replaces the old one, so a checkFlow iterating the old list is undisturbed.
                tmpRules = tmpRules == null ? new ArrayList<FlowRule>() : new ArrayList<FlowRule>(tmpRules);
                tmpRules.add(rule);
                flowRules.put(key, tmpRules);
            }


        } catch (Throwable e) {
            RecordLog.info(e.getMessage(), e);
        }
    }

    /**
     * Failures while registering are only logged, so loading the class does not fail.
     */
    private static void init() {
        String appName = AppNameUtils.getAppName();
        if (appName == null) {
            return;
        }
        try {
            FlowPropertyListener listener = new FlowPropertyListener();
            FlowRulesProperty.getInstance(appName).registerListener(appName, listener);
        } catch (Throwable e) {
            RecordLog.info(e.getMessage(), e);
        }
    }

    /**
     * Later loadRules and listener calls change whatever map the property returned.
     */
    public static void init(String app) {
        // Replaces the map reference with the property's current value.
        flowRules = FlowRulesProperty.getInstance(app).get();
    }

    static class FlowPropertyListener implements PropertyListener<Map<String, List<FlowRule>>> {

        @Override
        public void configSourceLoaded(Map<String, List<FlowRule>> rules) {
            // Merges without removing keys, so resources missing from the loaded source keep their
            // rules.
            flowRules.putAll(rules);
            RecordLog.info("init flow config: " + JSONArray.toJSONString(flowRules));

        }


        @Override
        public void updateSource(Map<String, List<FlowRule>> rules) {
            // Adding before pruning keeps shared keys present throughout; resources absent from
            // the update lose their rules.
            flowRules.putAll(rules);
            flowRules.keySet().retainAll(rules.keySet());
            RecordLog.info("receive flow change: " + JSONArray.toJSONString(flowRules));
        }

        @Override
        public void clear(Map<String, List<FlowRule>> rules) {
            flowRules.clear();
            RecordLog.info("clear flow rules");
        }
    }

    /**
     * Replaces the rule set the way updateSource does, without logging; an empty map removes every
     * rule.
     */
    public static void loadFlowConf(Map<String, List<FlowRule>> rules) {
        flowRules.putAll(rules);
        flowRules.keySet().retainAll(rules.keySet());
    }


}
