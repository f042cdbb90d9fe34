/*
 * Slot that applies the system-wide protection rules to each entry before passing it on.
 * SentinelSystemRuleManager.checkSystem rejects by throwing a SentinelSystemException; otherwise
 * the entry continues to the next slot. exit only forwards.
 */
package com.taobao.csp.sentinel.slots.system;

import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.slotchain.AbstractChainProcessorSlot;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;

public class SentinelSystemSlot extends AbstractChainProcessorSlot<DefaultNode> {

    @Override
    public void entry(Context context, ResourceWraper resourceWraper, DefaultNode curNode, int count, Object... args)
            throws Throwable {

        // check the system.
        SentinelSystemRuleManager.checkSystem(resourceWraper, context, curNode);

        fireEntry(context, resourceWraper, curNode, count, args);
    }

    @Override
    public void exit(Context context, ResourceWraper resourceWraper, int count, Object... args) {
        fireExit(context, resourceWraper, count, args);
    }
}
