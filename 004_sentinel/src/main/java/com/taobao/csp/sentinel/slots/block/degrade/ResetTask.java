/*
 * Reopens a tripped DegrateRule, zeroing its pass count before clearing cut.
 */
package com.taobao.csp.sentinel.slots.block.degrade;

class ResetTask implements Runnable {

    private DegrateRule rule;

    public ResetTask(DegrateRule rule) {
        this.rule = rule;
    }

    @Override
    public void run() {
        rule.getPassCount().set(0);
        rule.setCut(false);

    }
}
