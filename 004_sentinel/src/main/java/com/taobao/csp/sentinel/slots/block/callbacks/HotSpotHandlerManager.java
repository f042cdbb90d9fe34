/*
 * Keeps hot spot ids pushed through Diamond and answers membership lookups on them. Registering a
 * handler stores it by rule id, subscribes once per rule to the config "<app>_<rule>" and once
 * overall to the app's offline config, and applies the current value of each at once. Online
 * pushes replace one rule's bounded LRU set of ids and are forwarded to that rule's handler;
 * offline pushes replace grouped id sets and are forwarded to every registered handler. The static
 * maps are shared by the listener threads and the lookup callers.
 */
package com.taobao.csp.sentinel.slots.block.callbacks;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.lrumap.ConcurrentLinkedHashMap;
import com.taobao.csp.sentinel.lrumap.Weighers;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListenerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 维护自身配置的类，用于维护通过diamond下发的访问控制信息
 *
 */
public class HotSpotHandlerManager {
    static final String HOTSPOT_SUFFIX = "hotspot-";
    /**
     * Rule id to handler; registering a second handler for the same rule replaces the first, and
     * only the newest one receives pushes.
     */
    static final ConcurrentHashMap<String, HotSpotHandler> handlers = new ConcurrentHashMap<String,
            HotSpotHandler>();
    /**
     * Rule id to its Diamond listener, so a rule is subscribed only once however often it is
     * registered.
     */
    static final Map<String, ManagerListenerAdapter> hotSpotListeners = new ConcurrentHashMap<String,
            ManagerListenerAdapter>();
    static ManagerListenerAdapter offLineListener = null;

    static final int MAXCAPACITY = 4000;
    /**
     * Rule id to an LRU map of its online spot ids; the value 1 only marks presence, and each
     * entry weighs 1, so the capacity is a count of ids.
     */
    static ConcurrentHashMap<String, ConcurrentLinkedHashMap<Object, Integer>> hotSpots
            = new ConcurrentHashMap<String, ConcurrentLinkedHashMap<Object, Integer>>();

    /**
     * Offline group key to that group's ids, each group capped at 4000 entries.
     */
    static ConcurrentHashMap<Integer, ConcurrentLinkedHashMap<String, Integer>> offlineHotSpots
            = new ConcurrentHashMap<Integer, ConcurrentLinkedHashMap<String, Integer>>();

    /**
     * Prefix of both Diamond data ids; a null app name becomes "" so the ids still build.
     */
    static final String appName = AppNameUtils.getAppName() == null ? "" : AppNameUtils.getAppName();

    public static ConcurrentHashMap<Integer, ConcurrentLinkedHashMap<String, Integer>> getOfflineHotSpots() {
        return offlineHotSpots;
    }

    /**
     * 通过diamond注册一个规则，规则发生变化后会实时将异常数据返回给{@link HotSpotHandler#handleHotSpots(List)}
     *
     * @param handler {@link HotSpotHandler}
     */
    public static void register(HotSpotHandler handler, int maxCapacity) {
        // Clamps the cap, e.g. 2000 stays 2000 and 6000 becomes 4000.
        maxCapacity = maxCapacity > MAXCAPACITY ? MAXCAPACITY : maxCapacity;
        try {
            // register online spots
            handlers.put(handler.getRule(), handler);
            // The current config is read with a 5000 ms timeout before the listener check, so
            // every registration applies the latest value even when the listener already exists.
            ManagerListenerAdapter hotSpotListener = hotSpotListeners.get(handler.getRule());
            String conf = Diamond.getConfig(appName + "_" + handler.getRule(), RuleConstant.DIAMOND_GROUP, 5000L);
            if (hotSpotListener == null) {
                hotSpotListener = new ManagerListenerAdapter() {
                    @Override
                    public void receiveConfigInfo(String conf) {
                        handleHotSpots(conf);
                    }
                };
                Diamond.addListener(appName + "_" + handler.getRule(), RuleConstant.DIAMOND_GROUP, hotSpotListener);
                hotSpotListeners.put(handler.getRule(), hotSpotListener);
                // Created only together with the first listener for the rule, so the capacity from
                // the first registration sticks; later calls with another cap leave the map as it
                // is.
                hotSpots.putIfAbsent(handler.getRule(), new ConcurrentLinkedHashMap.Builder<Object, Integer>()
                        .maximumWeightedCapacity(maxCapacity).weigher(Weighers.<Integer>singleton()).build());
            }
            // Must follow creation of the map, because handleHotSpots only stores ids for rules
            // that already have one.
            handleHotSpots(conf);
        } catch (Throwable e) {
            // Failures are logged and swallowed; the offline block below runs in its own try so it
            // still registers.
            RecordLog.info(e.getMessage(), e);
        }

        try {
            // register off line
            String conf = Diamond.getConfig(appName + RuleConstant.OFFLINE_SUFFIX, RuleConstant.DIAMOND_GROUP, 5000L);
            // One offline listener serves every handler; later registrations only re-read and
            // re-apply the offline config.
            if (offLineListener == null) {
                offLineListener = new ManagerListenerAdapter() {
                    @Override
                    public void receiveConfigInfo(String conf) {
                        handleOffLine(conf);
                    }
                };
                Diamond.addListener(appName + RuleConstant.OFFLINE_SUFFIX, RuleConstant.DIAMOND_GROUP, offLineListener);
            }
            handleOffLine(conf);
        } catch (Throwable e) {
            RecordLog.info(e.getMessage(), e);
        }
    }

    /**
     * Expects a JSON object from integer group keys to id lists, e.g. {"1":["a","b"],"2":null}:
     * group 1 becomes {a,b}, group 2 is dropped, and every handler gets [a,b].
     */
    private static void handleOffLine(String conf) {
        try {
            if (StringUtils.isEmpty(conf)) {
                return;
            }

            Map<Integer, List<String>> ids = JSONObject.parseObject(conf,
                    new TypeReference<Map<Integer, List<String>>>() { },
                    new Feature[0]);
            List<String> offlineItems = new ArrayList<String>();
            // Replaced only after a successful parse, group by group, so lookups never see an
            // empty map meanwhile. An empty config or a parse failure leaves the previous offline
            // spots in place.
            offlineHotSpots.keySet().retainAll(ids.keySet());

            for (Integer key : ids.keySet()) {
                // Each group gets a fresh map, so its ids are replaced rather than merged; beyond
                // 4000 ids the least recent ones are evicted.
                ConcurrentLinkedHashMap<String, Integer> valueMap = new ConcurrentLinkedHashMap
                        .Builder<String, Integer>().maximumWeightedCapacity(4000L)
                        .weigher(Weighers.<Integer>singleton()).build();
                List<String> keys = ids.get(key);
                if (keys == null) {
                    offlineHotSpots.remove(key);
                    continue;
                }

                for (String value : keys) {
                    valueMap.put(value, 1);
                }
                offlineHotSpots.put(key, valueMap);
                // Ids from all groups are concatenated, so an id listed in two groups appears
                // twice in the list handed to handlers.
                offlineItems.addAll(keys);
            }

            for (HotSpotHandler handler : handlers.values()) {
                handler.handleOfflineSpots(offlineItems);
            }

            RecordLog.info("Receive off line spots: " + JSONObject.toJSONString(offlineItems));
        } catch (Exception e) {
            RecordLog.info("offline hot spots exception", e);
        }
    }

    /**
     * judge the key is matching the injected rule and the considered hot spot for paramFlowRule
     *
     * @param ruleId the rule to look in
     * @param id the key to find
     * @return true for match
     */
    public static boolean containsHotSpot(String ruleId, String id) {
        // A rule that was never registered has no map, so no id matches it, not even an offline
        // one.
        Map<Object, Integer> hotSpot = hotSpots.get(ruleId);
        if (hotSpot == null) {
            return false;
        }
        if (hotSpot.get(id) == null) {
            //maybe item is offline item
            Iterator<ConcurrentLinkedHashMap<String, Integer>> iter = offlineHotSpots.values().iterator();
            while (iter.hasNext()) {
                Map<String, Integer> values = iter.next();
                if (values.containsKey(id)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * check the key is hotspot for param rule or not, and the key is matching offline rule or not
     *
     * @param id the key to find
     * @return true for match
     */
    public static boolean containsHotSpot(String id) {
        // Offline groups are checked first, then the online spots of each rule; the first hit
        // returns true.
        Iterator<ConcurrentLinkedHashMap<String, Integer>> iter = offlineHotSpots.values().iterator();
        while (iter.hasNext()) {
            Map<String, Integer> values = iter.next();
            if (values.containsKey(id)) {
                return true;
            }
        }

        Collection<ConcurrentLinkedHashMap<Object, Integer>> onlineItems = hotSpots.values();
        for (ConcurrentLinkedHashMap<Object, Integer> onlineItem : onlineItems) {
            if (onlineItem.containsKey(id)) {
                return true;
            }
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    private static void handleHotSpots(String conf) {
        try {
            if (StringUtils.isEmpty(conf)) {
                return;
            }

            JSONObject jsonObject = JSONObject.parseObject(conf);
            String ruleData = jsonObject.getObject(RuleConstant.DATA, String.class);
            String ruleId = jsonObject.getObject(RuleConstant.RULEID, String.class);

            //不含ruleId直接返回
            if (StringUtils.isEmpty(ruleId)) {
                return;
            }
            RecordLog.info("Receive hot spot for " + ruleId + " at: " + System.currentTimeMillis());
            RecordLog.info(conf);

            List<String> ids = JSONObject.parseArray(ruleData, String.class);
            // A missing data field yields an empty list, so such a push clears the rule's spots.
            if (ids == null) { // a config without data holds no spots
                ids = new ArrayList<String>();
            }

            Map<Object, Integer> hotSpot = hotSpots.get(ruleId);
            // Pushes for a rule with no map are not stored but still reach the handler below.
            // Example of replacement: map {a,b} and push ["b","c"] give {a,b,c} after the puts and
            // {b,c} after removing a.
            if (hotSpot != null) {
                // The spots are replaced as a whole on each push, not merged: the new ones are put
                // before the old ones are removed, so lookups never see an empty map meanwhile.
                for (String id : ids) {
                    hotSpot.put(id, 1);
                }
                // A set makes each containment check constant time instead of a scan of the list.
                Set<String> fresh = new HashSet<String>(ids);
                for (Object spot : hotSpot.keySet()) {
                    if (!fresh.contains(spot)) {
                        hotSpot.remove(spot);
                    }
                }
            }

            // Called with the full list even when it is longer than the map's capacity and some
            // ids were evicted.
            HotSpotHandler handler = handlers.get(ruleId);
            handler.handleHotSpots(ids);
        } catch (Exception e) {
            RecordLog.info("hot hot spots exception", e);
        }
    }
}
