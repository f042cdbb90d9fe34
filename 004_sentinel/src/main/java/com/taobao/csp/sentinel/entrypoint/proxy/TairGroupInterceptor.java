/*
 * Rate-limits calls on a TairManager by its config id, treated as one resource per group. A call
 * is guarded only if it is non-private, non-protected, made on a TairManager, declares a return
 * type that can hold a Result or a ResultCode, and the manager has a non-blank config id. Every
 * other call proceeds untouched. A guarded call runs inside one Sentinel entry of node type TAIR,
 * and failures are traced and rethrown.
 */
package com.taobao.csp.sentinel.entrypoint.proxy;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.SphU;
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
 * 按照tair group维度限制<p>
 */
public class TairGroupInterceptor implements MethodInterceptor {

    /**
     * Prefix and separator for resource names.
     */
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
        // Skips methods whose declared return type is neither a supertype of Result nor a
        // supertype of ResultCode; a method returning Result, ResultCode or Object passes this
        // check.
        if ((!executed.getReturnType().isAssignableFrom(Result.class))&&(
        	(!executed.getReturnType().isAssignableFrom(ResultCode.class)))){
            return methodInvocation.proceed();
        }
        // With no config id the group is unknown, so the call is not limited.
        String configId = tairManager.getConfigId();
        if (StringUtils.isBlank(configId)) {
            return methodInvocation.proceed();
        }
        // For config id "g1" the resource name is "tair:g1".
        String resourceName = TAIR + SPLIT + configId;
        if (StringUtils.isBlank(resourceName)) { //不能获取到独立的ID,则当做公共的tair对待
            return methodInvocation.proceed();
        }
        Entry entry = null;
        try {
            // The resource name is also passed as the single entry argument, so argument-based
            // rules can match on it.
            entry = SphU.entry(resourceName, NodeType.TAIR, new Object[] {resourceName});
            return methodInvocation.proceed();
        } catch (Throwable t) {
            SentinelUtil.trace(t);
            throw t;
        } finally {
            if (entry != null) {
                entry.exit();
            }
        }

    }

}
