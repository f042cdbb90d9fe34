package com.taobao.csp.sentinel.slotchain;

import com.taobao.csp.sentinel.context.Context;

/**
 * ProcessorSlot的业务接口。
 */
public interface ProcessorSlot<T> {
    
    /**
     * 当前Slot的进入逻辑。
     */
    void entry(Context context, ResourceWraper resourceWraper, T param, int count, Object... args) throws Throwable; 

    /**
     * 在当前Slot确认放行，延续到下一个Slot。
     */
    void fireEntry(Context context, ResourceWraper resourceWraper, Object obj, int count, Object... args) throws Throwable;

    /**
     * 当前Slot的退出逻辑。
     */
    void exit(Context context, ResourceWraper resourceWraper, int count, Object... args);

    /**
     * 将exit延续到下一个Slot。
     */
    void fireExit(Context context, ResourceWraper resourceWraper, int count, Object... args);
}
