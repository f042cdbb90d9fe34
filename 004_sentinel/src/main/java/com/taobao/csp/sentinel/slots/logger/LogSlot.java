/*
 * Wraps the rest of the chain to log what comes back out of it. A BlockException from a later slot
 * is written to the EagleEye log with the resource name, exception name, rule limitApp, origin and
 * count. It is then rethrown, so the caller still sees the block.
 */
package com.taobao.csp.sentinel.slots.logger;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.slotchain.AbstractChainProcessorSlot;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.util.EagleeyeLogUtil;

public class LogSlot extends AbstractChainProcessorSlot<DefaultNode> {

    @Override
    public void entry(Context context, ResourceWraper resourceWraper, DefaultNode param, int requiredCount, Object... args)
            throws BlockException {
        try {
            fireEntry(context, resourceWraper, param, requiredCount, args);
        } catch (BlockException e) {
            // 此处在使用eagleEye,输出limitApp字段,这是一个分类维度.
            EagleeyeLogUtil.log(resourceWraper.getName(), e.getClass().getSimpleName(),
                    e.getRuleLimitApp(), context.getOrigin(), requiredCount);
            throw e;
        } catch (Throwable e2) {
            RecordLog.info("entry exception", e2);
        }
    }

    @Override
    public void exit(Context context, ResourceWraper resourceWraper, int count, Object... args) {
        try {
            fireExit(context, resourceWraper, count, args);
        } catch (Throwable e) {
            RecordLog.info("exit exception", e);
        }
    }

}
