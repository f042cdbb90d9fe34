/*
 * Slot in the processing chain that applies hot-parameter flow checking. entry asks
 * HotParamRuleManager whether the resource name has any rules, and only then runs checkFlow with
 * the call arguments before passing the entry on. exit forwards unchanged.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.slotchain.AbstractChainProcessorSlot;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;

public class HotParamSlot extends AbstractChainProcessorSlot<DefaultNode> {
    @Override
    public void entry(Context context, ResourceWraper resourceWraper, DefaultNode node, int count, Object... args)
            throws Throwable {
        if (!HotParamRuleManager.hasRules(resourceWraper.getName())) {
            fireEntry(context, resourceWraper, node, count, args);
        } else {
            // A rejection must come out of checkFlow as an exception; on a normal return the entry
            // continues to the next slot.
            HotParamRuleManager.checkFlow(resourceWraper, context, node, count, args);
            fireEntry(context, resourceWraper, node, count, args);
        }
    }

    @Override
    public void exit(Context context, ResourceWraper resourceWraper, int count, Object... args) {
        fireExit(context, resourceWraper, count, args);

    }

}
