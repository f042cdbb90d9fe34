/*
 * Keeps slots in a linked list behind a fixed head slot that only forwards calls. The end field
 * tracks the tail so either end can be extended in constant time, and entry and exit always start
 * from the head.
 */
package com.taobao.csp.sentinel.slotchain;

import com.taobao.csp.sentinel.context.Context;

/**
 * 默认插槽链。
 * 链表头为内置节点，仅将调用传递给下一个节点。
 */
public class DefaultProcessorSlotChain extends ProcessorSlotChain {

    AbstractChainProcessorSlot<?> first = new AbstractChainProcessorSlot<Object>() {

        @Override
        public void entry(Context context, ResourceWraper resourceWraper, Object t, int count, Object... args) throws Throwable {
            super.fireEntry(context, resourceWraper, t, count, args);
        }

        @Override
        public void exit(Context context, ResourceWraper resourceWraper, int count, Object... args) {
            super.fireExit(context, resourceWraper, count, args);
        }

    };
    /**
     * end starts at the head itself, which is how addFirst recognises an empty chain.
     */
    AbstractChainProcessorSlot<?> end = first;

    @Override
    public void addFirst(AbstractChainProcessorSlot<?> protocolProcessor) {
        protocolProcessor.setNext(first.getNext());
        first.setNext(protocolProcessor);
        // Only on an empty chain does the new front slot also become the tail; for example,
        // addLast(A) then addFirst(B) gives head, B, A, with end still A.
        if (end == first) {
            end = protocolProcessor;
        }
    }

    @Override
    public void addLast(AbstractChainProcessorSlot<?> protocolProcessor) {
        end.setNext(protocolProcessor);
        end = protocolProcessor;
    }

    /**
     * {@link #addLast}
     */
    @Override
    public void setNext(AbstractChainProcessorSlot<?> next) {
        // Setting next on the chain appends to its tail rather than relinking the head, and
        // getNext likewise reports the tail's next.
        addLast(next);
    }

    @Override
    public AbstractChainProcessorSlot<?> getNext() {
        return end.getNext();
    }

    @Override
    public void entry(Context context, ResourceWraper resourceWraper, Object t
            , int count, Object... args) throws Throwable {
        first.transformEntry(context, resourceWraper, t, count, args);
    }
    
    @Override
    public void exit(Context context, ResourceWraper resourceWraper, int count, Object... args) {
        first.exit(context, resourceWraper, count, args);
    }
}
