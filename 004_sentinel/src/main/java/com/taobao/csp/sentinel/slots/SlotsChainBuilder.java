package com.taobao.csp.sentinel.slots;

import com.taobao.csp.sentinel.slotchain.ProcessorSlot;

/**
 * 规范ProcessorSlot链表的创建者。
 */
public interface SlotsChainBuilder {

    /**
     * 构建ProcessorSlot链表.
     * 
     * @return ProcessorSlot链表头部节点
     */
    ProcessorSlot<Object> build();
}
