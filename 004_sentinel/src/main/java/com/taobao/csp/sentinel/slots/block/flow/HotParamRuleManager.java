/*
 * Holds hot-parameter rules keyed by resource name and checks calls against them. Loading the
 * class runs init, which adds a LogTimerListener to the shared timer and, when an app name is
 * known, registers a property listener. That listener's updates replace the map's contents.
 * checkFlow reads the same map on each call and walks that resource's rules in list order. The map
 * is shared between the listener's thread and the calling threads, and a resource with no entry
 * passes every check.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import com.alibaba.fastjson.JSONArray;
import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.properties.HotParamRulesProperty;
import com.taobao.csp.sentinel.properties.PropertyListener;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.util.SentinelTimer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hot-parameter rules per resource name, loaded from "<app>-hotparam". Loading also starts the
 * timer that logs each rule's hottest values every second.
 */
public class HotParamRuleManager {
    /**
     * A concurrent map, so checkFlow can read while updateSource changes entries. getFlowRules
     * hands out this live map itself.
     */
    private static final Map<String, List<HotParamRule>> hotParamRules = new ConcurrentHashMap<String, List<HotParamRule>>();

    static {
        init();
    }

    public static boolean hasRules(String resource) {
        return hotParamRules.containsKey(resource);
    }

    /**
     * The first rule that fails throws HotParamException carrying the resource and the rule's
     * limit app.
     */
    public static void checkFlow(ResourceWraper resource, Context context, DefaultNode node, int count, Object... args)
            throws BlockException {
        List<HotParamRule> rules = hotParamRules.get(resource.getName());
        // A resource without a rules list passes at once.
        if (rules == null) {
            return;
        }
        for (HotParamRule rule : rules) {
            // The first failing rule ends the loop, so rules after it are not evaluated for this
            // call.
            if (!rule.passCheck(context, node, count, args)) {
                throw new HotParamException(resource.getName(), rule.getLimit_app());
            }
        }
    }

    public static Map<String, List<HotParamRule>> getFlowRules() {
        return hotParamRules;
    }

    private static void init() {
        try {
            // The timer listener is added before the app-name check, so it runs even when no rules
            // can be loaded.
            SentinelTimer.getInstance().addTimerListener(new LogTimerListener());
            String appName = AppNameUtils.getAppName();
            // Without an app name no listener is registered, and the map stays empty.
            if (appName == null) {
                return;
            }
            HotParamRulesProperty.getInstance(appName).registerListener(appName, new HotParamPropertyListener());
        } catch (Throwable e) {
            RecordLog.info("init HotParamRuleManager fail,", e);
        }
    }

    static class HotParamPropertyListener implements PropertyListener<Map<String, List<HotParamRule>>> {

        @Override
        public void configSourceLoaded(Map<String, List<HotParamRule>> rules) {
            // The first load is handled like any later update.
            updateSource(rules);
        }

        @Override
        public void updateSource(Map<String, List<HotParamRule>> rules) {
            // putAll comes first and retainAll second, so a resource present in both the old and
            // new rules never vanishes in between. For example, old {a, b} and new {b, c} pass
            // through {a, b, c} to {b, c}.
            hotParamRules.putAll(rules);
            hotParamRules.keySet().retainAll(rules.keySet());
            RecordLog.info("receive hot param rules: " + JSONArray.toJSONString(hotParamRules));
        }

        @Override
        public void clear(Map<String, List<HotParamRule>> rules) {
            // Empties the map whatever argument is given, so every resource passes until the next
            // update.
            hotParamRules.clear();
        }
    }
}
