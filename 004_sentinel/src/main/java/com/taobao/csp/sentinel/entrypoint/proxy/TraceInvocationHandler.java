/*
 * Wraps an existing InvocationHandler for HSF consumer calls with two nested Sentinel entries, one
 * per interface and one per method of node type HSFOUT. Inside them, a registered HSF_C resource
 * hook may take over the call; otherwise the wrapped handler runs. Successful calls update
 * HsfMetricsManager's invoke count and elapsed time, while blocked and failed calls update the
 * block or error counter instead. The entries are exited in reverse order of acquisition.
 */
package com.taobao.csp.sentinel.entrypoint.proxy;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.TimeUtil;
import com.taobao.csp.sentinel.hook.HookTarget;
import com.taobao.csp.sentinel.hook.HookType;
import com.taobao.csp.sentinel.metrics.core.HsfMetricsManager;
import com.taobao.csp.sentinel.slotchain.MethodResourceWrapper;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.slots.block.callbacks.CallbackManager;
import com.taobao.csp.sentinel.util.SentinelUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class TraceInvocationHandler implements InvocationHandler {

    /**
     * Handler that performs the real call; it is never null, as the constructor enforces.
     */
    private InvocationHandler invocationHandler;

    /**
     * Object handed to the hook as its target; it is never null.
     */
    private Object obj;

    public TraceInvocationHandler(InvocationHandler invocationHandler, Object obj) {
        if (null == invocationHandler) {
            throw new IllegalArgumentException(
                "InvocationHandler for TraceInvocationHandler should not be null");
        }

        if (null == obj) {
            throw new IllegalArgumentException("obj for TraceInvocationHandler should not be null");
        }

        this.invocationHandler = invocationHandler;
        this.obj = obj;
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        Entry interfaceEntry = null;
        Entry methodEntry = null;
        try {
            // Entry for interface
            interfaceEntry = SphU.entry(method.getDeclaringClass().getName());
            // If this entry is blocked, interfaceEntry is already held and is still exited in
            // finally.
            methodEntry = SphU.entry(method, NodeType.HSFOUT, args);
            // Final copies let the anonymous hook target forward the call to the wrapped handler.
            final Object hookProxy = proxy;
            final Method hookMethod = method;
            final Object[] hookArgs = args;
            Object result = null;
            // Builds the same method resource name used by the HSFOUT entry, so the hook lookup
            // matches the rule resource.
            MethodResourceWrapper resourceWraper =
                new MethodResourceWrapper(method, NodeType.HSFOUT.name());
            // Timing starts after both entries are acquired, so the recorded time covers only the
            // hook or handler call.
            long startTime = TimeUtil.currentTimeMillis();
            if (CallbackManager.getResourceHook().needHock(resourceWraper.getName(),
                HookType.HSF_C)) {
                result =
                    CallbackManager.getResourceHook().doHook(
                        new HookTarget(HookType.HSF_C, resourceWraper
                            .getName(), this.obj, method, args) {
                            @Override
                            public Object call() throws Throwable {
                                return invocationHandler.invoke(hookProxy, hookMethod, hookArgs);
                            }
                        });
            } else {
                result = invocationHandler.invoke(proxy, method, args);
            }
            // Counts and time are recorded only on success; a throwing call skips these and lands
            // in the catch.
            HsfMetricsManager.increaseCInvokeCount();
            HsfMetricsManager.increaseCInvokeTime(TimeUtil.currentTimeMillis()
                - startTime);
            return result;
        } catch (Throwable e) {
            SentinelUtil.trace(e);
            // A BlockException from either entry counts as a block; every other throwable,
            // including one from the handler, counts as an error.
            if (e instanceof BlockException) {
                HsfMetricsManager.increaseCBlockCount();
            } else {
                HsfMetricsManager.increaseCErrorCount();
            }
            throw e;
        } finally {
            // The method entry is exited before the interface entry, the reverse of acquisition
            // order.
            if (methodEntry != null) {
                methodEntry.exit(args);
            }
            if (interfaceEntry != null) {
                interfaceEntry.exit();
            }
        }
    }

}
