/*
 * Rate-limits TairManager calls per group and namespace, taking the namespace from the call's
 * first argument. A call is guarded only if it is non-private, non-protected, made on a
 * TairManager, declares a return type that can hold a Result or a ResultCode, has at least one
 * argument, and the manager has a non-blank config id. Inside the Sentinel entry, a resource hook
 * registered in CallbackManager for TAIR may take over the call; otherwise the call proceeds
 * directly. The entry is exited in every case.
 */
package com.taobao.csp.sentinel.entrypoint.proxy;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.hook.HookTarget;
import com.taobao.csp.sentinel.hook.HookType;
import com.taobao.csp.sentinel.slots.block.callbacks.CallbackManager;
import com.taobao.csp.sentinel.util.SentinelUtil;
import com.taobao.tair.Result;
import com.taobao.tair.ResultCode;
import com.taobao.tair.TairManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang.StringUtils;

/**
 * 按照tair group namespace维度限制<p>
 */
public class TairGroupNamespaceInterceptor implements MethodInterceptor {

    private final static String TAIR = "tair";
    private final static String SPLIT = ":";

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {

        Method executed = methodInvocation.getMethod();
        if (Modifier.isPrivate(executed.getModifiers()) || Modifier.isProtected(executed.getModifiers())) {
            return methodInvocation.proceed();
        }
        Object obj = methodInvocation.getThis();
        //不是TairManager对象，直接放行
        if (!(obj instanceof TairManager)) {
            return methodInvocation.proceed();
        }
        TairManager tairManager = (TairManager)obj;
        // Passes only methods whose declared return type is a supertype of Result or ResultCode,
        // such as Result, ResultCode or Object.
        if ((!executed.getReturnType().isAssignableFrom(Result.class))&&(
        	(!executed.getReturnType().isAssignableFrom(ResultCode.class)))){
            return methodInvocation.proceed();
        }
        Object[] params = methodInvocation.getArguments();
        if (params.length == 0) { //没有任何参数，直接放行
            return methodInvocation.proceed();
        }
        // For config id "g1" and a first argument 7, the resource name built below is "tair:g1:7".
        String configId = tairManager.getConfigId();
        if (StringUtils.isBlank(configId)) {
            return methodInvocation.proceed();
        }
        //tair:group:namespace
        String resourceName = TAIR + SPLIT + configId + SPLIT + params[0].toString();
        // A final copy is needed so the anonymous HookTarget below can call proceed.
        final MethodInvocation invocation = methodInvocation;
        Entry namespaceEntry = null;
        try {
            // The entry is taken before the hook is consulted, so calls served by the hook are
            // still counted against the namespace.
            namespaceEntry =
                SphU.entry(resourceName, NodeType.TAIR, new Object[]{resourceName});
            // The hook decides by resource name and hook type whether it wants this call.
            if (CallbackManager.getResourceHook().needHock(resourceName,
                HookType.TAIR)) {
                // The hook receives the target, method and arguments, and can invoke the real call
                // through call(); whatever it returns is returned to the caller.
                return CallbackManager.getResourceHook().doHook(
                    new HookTarget(HookType.TAIR, resourceName,
                        methodInvocation.getThis(), methodInvocation.getMethod(), methodInvocation
                            .getArguments()) {
                        @Override
                        public Object call() throws Throwable {
                            return invocation.proceed();
                        }
                    });
            } else {
                return methodInvocation.proceed();
            }
        } catch (Throwable t) {
            SentinelUtil.trace(t);
            throw t;
        } finally {
            // Runs only after a successful entry, whether the hook or the direct call completed or
            // threw.
            if (namespaceEntry != null) {
                namespaceEntry.exit();
            }
        }
    }
}
