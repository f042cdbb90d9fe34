/*
 * Base type for hot spot callbacks: a subclass supplies its rule id and registers itself with
 * HotSpotHandlerManager, then receives each pushed list of online spots for that rule and each
 * merged list of offline spots; both callbacks do nothing unless overridden.
 */
package com.taobao.csp.sentinel.slots.block.callbacks;

import java.util.List;

/**
 * 此类用于处理网关热点数据，展示热点以及黑白名单的业务逻辑需要继承该类并实现相关的方法。
 */
public abstract class HotSpotHandler {

    /**
     * The manager lowers caps above 4000 to 4000, so register(5000) keeps at most 4000 spots for
     * the rule.
     */
    public void register(int maxCapacity) {
        HotSpotHandlerManager.register(this, maxCapacity);
    }

    public void register() {
        HotSpotHandlerManager.register(this, 2000);
    }

    /**
     * 需要实现该方法，用于处理网关的热点结果，可以是打印逻辑打印到日志中。 如需自行扩展限流策略，也可以通过handleHotSpots方法将网关的热点结果转发出去。
     *
     * @param hotspots 应用在规则中热点
     */
    protected void handleHotSpots(List<String> hotspots) {

    }

    /**
     * 返回该Handler所针对的规则ID
     *
     * @return 规则ID
     */
    protected abstract String getRule();

    /**
     * 判断指定id是否处于白名单限流中
     *
     * @param id 要查找的id
     * @return 只要在某一次限流的白名单中，则返回true
     */
    public boolean containsHotSpot(String id) {
        // Ignores this handler's rule: the id matches if it is in any rule's online spots or in
        // any offline group.
        return HotSpotHandlerManager.containsHotSpot(id);
    }


    protected void handleOfflineSpots(List<String> offlineItems) {

    }
}
