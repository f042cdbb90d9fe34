package com.taobao.csp.sentinel.slotchain;

/**
 * 规范插槽链表的行为。
 * 
 * Any implementation of the abstract class must maintain the
 * next node as the tail node.
 */
public abstract class ProcessorSlotChain extends AbstractChainProcessorSlot<Object> {

    /**
     * The slot goes to the front, so it runs before every slot already in the chain.
     */
    public abstract void addFirst(AbstractChainProcessorSlot<?> protocolProcessor);

    public abstract void addLast(AbstractChainProcessorSlot<?> protocolProcessor);

}
