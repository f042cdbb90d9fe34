/*
 * Guards public and package-private calls on HSF consumer beans with a Sentinel entry of node type
 * HSFOUT, passing the call arguments so argument-based rules can apply. Private and protected
 * methods run unguarded. Any throwable is traced through SentinelUtil and rethrown.
 */
package com.taobao.csp.sentinel.entrypoint.proxy;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.util.SentinelUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * <p>HSF消费端方法拦截器<p>
 */
public class HsfConsumerMethodInterceptor implements MethodInterceptor{

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {

        Method executed = methodInvocation.getMethod();
        if (Modifier.isPrivate(executed.getModifiers()) || Modifier.isProtected(executed.getModifiers())) {
            return methodInvocation.proceed();
        }

        Entry entry = null;
        try {
            // The same arguments array is passed on entry and on exit, so rules that read
            // arguments see matching values at both ends.
            entry = SphU.entry(executed, NodeType.HSFOUT, methodInvocation.getArguments());
            return methodInvocation.proceed();
        } catch (Throwable t) {
            SentinelUtil.trace(t);
            throw t;
        } finally {
            if (entry != null) {
                // Runs only if the entry was acquired; when SphU.entry throws, entry is still null
                // and nothing is exited.
                entry.exit(methodInvocation.getArguments());
            }
        }
    }
}
