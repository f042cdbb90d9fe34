/*
 * Keeps degrade rules per resource name and checks them when a call enters a resource; a rule that
 * fails its check makes checkDegrade throw a DegradeException. Rules arrive through loadRules,
 * which groups a flat list by identity, or through a property listener registered when the class
 * loads, if an application name is available. Replacing a rule set calls putAll before retainAll
 * on the same ConcurrentHashMap, so the map object never changes and dropped keys disappear
 * afterwards. DegradeSlot calls checkDegrade; the listener's clear empties the map.
 */
package com.taobao.csp.sentinel.slots.block.degrade;

import com.alibaba.fastjson.JSONArray;
import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.properties.DegradeRulesProperty;
import com.taobao.csp.sentinel.properties.PropertyListener;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slots.block.BlockException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DegradeRuleManager {
    /**
     * Resource name to that resource's rules, checked in list order; concurrent readers see each
     * key's list swapped whole.
     */
    private static volatile Map<String, List<DegrateRule>> degradeRules = new ConcurrentHashMap<>();

    static {
        init();
    }


    /**
     * Stops at the first rule whose passCheck fails, so later rules in the list are not evaluated
     * for that call; a resource with no rules always passes.
     */
    public static void checkDegrade(ResourceWraper resource, Context context, DefaultNode node, int count) throws BlockException {
        if (degradeRules == null) {
            return;
        }

        List<DegrateRule> rules = degradeRules.get(resource.getName());
        if (rules == null) {
            return;
        }

        for (DegrateRule rule : rules) {
            if (!rule.passCheck(context, node, count)) {
                throw new DegradeException(rule.getLimit_app());
            }
        }
    }

    public static boolean hasConfig(String resource) {
        return degradeRules.containsKey(resource);
    }

    /**
     * Without an application name no listener is registered, so rules can only come from
     * loadRules.
     */
    private static void init() {
        String appName = AppNameUtils.getAppName();
        if (appName == null) {
            return;
        }
        RulePropertyListener listener = new RulePropertyListener();
        DegradeRulesProperty.getInstance(appName).registerListener(appName, listener);
    }

    public static void loadRules(List<DegrateRule> rules) {
        try {
            // Rules sharing an identity end up in one list, in input order.
            Map<String, List<DegrateRule>> tmpRuleMap = new HashMap<>();
            for (DegrateRule rule : rules) {
                String key = rule.getIdentity();
                List<DegrateRule> tmpRules = tmpRuleMap.get(key);
                if (tmpRules == null) {
                    tmpRules = new ArrayList<>();
                    tmpRuleMap.put(key, tmpRules);
                }
                tmpRules.add(rule);
            }
            // Adding before pruning means a key present in both the old and new sets is never
            // briefly missing for a concurrent checkDegrade; an empty input list removes every
            // key.
            degradeRules.putAll(tmpRuleMap);
            degradeRules.keySet().retainAll(tmpRuleMap.keySet());


        } catch (Throwable e) {
            // A failure, for example a null list, is only logged, so the rules already in the map
            // stay unchanged.
            RecordLog.info(e.getMessage(), e);
        }
    }

    static class RulePropertyListener implements PropertyListener<Map<String, List<DegrateRule>>> {

        @Override
        public void configSourceLoaded(Map<String, List<DegrateRule>> rules) {
            // Merges without removing keys, so resources absent from the loaded source keep their
            // old rules.
            degradeRules.putAll(rules);
            RecordLog.info("init degrade config: " + JSONArray.toJSONString(degradeRules));
        }


        @Override
        public void updateSource(Map<String, List<DegrateRule>> rules) {
            degradeRules.putAll(rules);
            degradeRules.keySet().retainAll(rules.keySet());
            RecordLog.info("receive degrade change: " + JSONArray.toJSONString(degradeRules));
        }

        @Override
        public void clear(Map<String, List<DegrateRule>> rules) {
            degradeRules.clear();
            RecordLog.info("clear degrade rules");
        }
    }

}
