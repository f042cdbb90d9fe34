/*
 * A ready-made hot spot handler bound to the rule id given at construction; it prints each pushed
 * list of online spots and each list of offline spots to standard output.
 */
package com.taobao.csp.sentinel.slots.block.callbacks;

import java.util.List;

public class DefaultHotSpotHandler extends HotSpotHandler {

    final String rule;

    public DefaultHotSpotHandler(String rule) {
        this.rule = rule;
    }

    @Override
    protected void handleHotSpots(List<String> hotspots) {
        System.out.println("printing online spots:" + hotspots);
    }

    @Override
    protected String getRule() {
        return rule;
    }

    @Override
    protected void handleOfflineSpots(List<String> offlineItems) {
        System.out.println("printing offline spots:" + offlineItems);
    }
}
