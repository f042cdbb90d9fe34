/*
 * Chain slot that runs ParamFlowRuleManager.checkFlow for the resource before passing entry on to
 * the next slot, so a FlowException stops the chain; exit is forwarded without any check.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.slotchain.AbstractChainProcessorSlot;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;

public class ParamFlowSlot extends AbstractChainProcessorSlot<DefaultNode>{

    @Override
    public void entry(Context context, ResourceWraper resourceWraper, DefaultNode node, int count, Object... args)
            throws Throwable {
    	// Rules are looked up by resource name with the requested count.
    	ParamFlowRuleManager.checkFlow(resourceWraper, context, node, count);
        fireEntry(context, resourceWraper, node, count, args);
    }

    @Override
    public void exit(Context context, ResourceWraper resourceWraper, int count, Object... args) {
        fireExit(context, resourceWraper, count, args);
    }

}
