package com.taobao.csp.sentinel;

import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.context.ContextUtil;

/**
 * Records a business exception of the current guarded call: counted into its nodes. The guards
 * write the exception log beside it (ExceptionLogUtil).
 */
public class Tracer {

    public static void trace(String throwableName) {
        Context context = ContextUtil.getContext();
        if (context != null && context.getCurEntry() != null) {
            context.getCurEntry().traceException(1);
        }
    }
}
