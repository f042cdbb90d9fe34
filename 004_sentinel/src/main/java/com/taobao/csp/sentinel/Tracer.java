package com.taobao.csp.sentinel;

import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.util.ExceptionLogUtil;

/**
 * Records a business exception of the current guarded call: counted into its nodes and the exception log.
 */
public class Tracer {

    public static void trace(String throwableName) {
        Context context = ContextUtil.getContext();
        if (context != null && context.getCurEntry() != null) {
            context.getCurEntry().traceException(1);
        }
        ExceptionLogUtil.log(throwableName);
    }
}
