package com.taobao.csp.sentinel.slots;

import com.taobao.csp.sentinel.slotchain.DefaultProcessorSlotChain;
import com.taobao.csp.sentinel.slotchain.ProcessorSlot;
import com.taobao.csp.sentinel.slotchain.ProcessorSlotChain;
import com.taobao.csp.sentinel.slots.block.authority.AuthoritySlot;
import com.taobao.csp.sentinel.slots.block.degrade.DegradeSlot;
import com.taobao.csp.sentinel.slots.block.flow.FlowSlot;
import com.taobao.csp.sentinel.slots.block.flow.HotParamSlot;
import com.taobao.csp.sentinel.slots.block.flow.ParamFlowSlot;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;
import com.taobao.csp.sentinel.slots.logger.LogSlot;
import com.taobao.csp.sentinel.slots.system.SentinelSystemSlot;

/**
 * The chain of one resource: the cluster node is linked first, then LogSlot, which logs the blocks of the
 * checks after it: authority, system, flow, param-flow,
 * hot-parameter and degrade rules.
 */
public class DefaultSlotsChainBuilder implements SlotsChainBuilder {

    @Override
    public ProcessorSlot<Object> build() {
        ProcessorSlotChain chain = new DefaultProcessorSlotChain();
        chain.addLast(new ClusterBuilderSlot());
        chain.addLast(new LogSlot());
        chain.addLast(new AuthoritySlot());
        chain.addLast(new SentinelSystemSlot());
        chain.addLast(new FlowSlot());
        chain.addLast(new ParamFlowSlot());
        chain.addLast(new HotParamSlot());
        chain.addLast(new DegradeSlot());
        return chain;
    }
}
