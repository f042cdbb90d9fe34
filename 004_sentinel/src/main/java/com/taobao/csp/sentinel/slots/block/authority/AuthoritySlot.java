/*
 * Slot that runs the authority check for the resource before passing entry on, and passes exit
 * straight on without checks.
 */
package com.taobao.csp.sentinel.slots.block.authority;

import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.slotchain.AbstractChainProcessorSlot;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;

/**
 * 黑白名单规则校验Slot.
 *
 */
public class AuthoritySlot extends AbstractChainProcessorSlot<DefaultNode> {

    /**
     * 校验黑白名单规则后，延续下一个Slot执行。
     */
    @Override
    public void entry(Context context, ResourceWraper resourceWraper, DefaultNode param, int count, Object... args)
            throws Throwable {
        // fireEntry is reached only if checkAuthority returns normally, so any throw from it stops
        // every later slot from running.
        AuthorityRuleManager.checkAuthority(resourceWraper, context, param, count);
        fireEntry(context, resourceWraper, param, count, args);
    }


    @Override
    public void exit(Context context, ResourceWraper resourceWraper, int count, Object... args) {
        fireExit(context, resourceWraper, count, args);
    }
}
