/*
 * Runs the flow check for each call entering a resource; exits pass straight on down the chain.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.slotchain.AbstractChainProcessorSlot;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;

public class FlowSlot extends AbstractChainProcessorSlot<DefaultNode> {

    @Override
    public void entry(Context context, ResourceWraper resourceWraper, DefaultNode node, int count, Object... args)
            throws Throwable {
        // Checking before fireEntry means a blocked call throws here and later slots never see its
        // entry.
        FlowRuleManager.checkFlow(resourceWraper, context, node, count);
        fireEntry(context, resourceWraper, node, count, args);
    }


    @Override
    public void exit(Context context, ResourceWraper resourceWraper, int count, Object... args) {
        fireExit(context, resourceWraper, count, args);

    }


}
