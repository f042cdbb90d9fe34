/*
 * Links slots into a singly linked chain. A slot's entry logic calls fireEntry, which hands
 * control to the next slot through transformEntry; its exit logic calls fireExit, which reaches
 * the next slot's exit directly. When next is null both calls do nothing, so the last slot quietly
 * ends the chain.
 */
package com.taobao.csp.sentinel.slotchain;

import com.taobao.csp.sentinel.context.Context;

/**
 * 责任链节点的抽象类。
 */
public abstract class AbstractChainProcessorSlot<T> implements ProcessorSlot<T> {

    /**
     * 当前节点的下一个节点。
     */
    private AbstractChainProcessorSlot<?> next = null;

    /**
     * Delegate to next slot. 将执行交给当前节点的next域的{@link #transformEntry}.
     */
    @Override
    public void fireEntry(Context context, ResourceWraper resourceWraper, Object t, int count, Object... args)
            throws Throwable {
        if (next != null) {
            next.transformEntry(context, resourceWraper, t, count, args);
        }
    }

    @SuppressWarnings("unchecked")
    void transformEntry(Context context, ResourceWraper resourceWraper, Object t, int count, Object... args)
            throws Throwable {
        // This cast is unchecked and erased, so a wrong argument type only surfaces as a
        // ClassCastException when the subclass's typed entry override is invoked.
        T tt = (T) t;
        
        // 调用当前节点的entry()
        entry(context, resourceWraper, tt, count, args);
    }
    
    /**
     * Delegate to next slot. 将执行交给当前节点的next域的exit()
     */
    @Override
    public void fireExit(Context context, ResourceWraper resourceWraper, int count, Object... args) {
        if (next != null) {
            next.exit(context, resourceWraper, count, args);
        }
    }

    public AbstractChainProcessorSlot<?> getNext() {
        return next;
    }

    public void setNext(AbstractChainProcessorSlot<?> next) {
        this.next = next;
    }
}
