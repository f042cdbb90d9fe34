/*
 * Guards calls on auto-proxied beans with a Sentinel entry per method of node type AUTOPROXY.
 * Private and protected methods run unguarded. Methods that TraceProxyUtil marks as monitored
 * instead have their returned object re-proxied, and FactoryBean methods are left alone. Guarded
 * calls may be taken over by a DAO resource hook from CallbackManager; otherwise they proceed
 * directly. Throwables are traced and rethrown, and the entry is always exited.
 */
package com.taobao.csp.sentinel.entrypoint.proxy;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.hook.HookTarget;
import com.taobao.csp.sentinel.hook.HookType;
import com.taobao.csp.sentinel.slotchain.MethodResourceWrapper;
import com.taobao.csp.sentinel.slots.block.callbacks.CallbackManager;
import com.taobao.csp.sentinel.util.SentinelUtil;
import com.taobao.csp.sentinel.util.TraceProxyUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.FactoryBean;

/**
 * 默认的DAO 方法拦截器<p>
 */
public class TraceMethodInterceptor implements MethodInterceptor {

    public static Map<Class<?>, Boolean> cacheMap = new HashMap<Class<?>, Boolean>();

    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        Method executed = methodInvocation.getMethod();
        if (Modifier.isPrivate(executed.getModifiers()) || Modifier.isProtected(executed.getModifiers())) { //方法不是public，直接执行
            return methodInvocation.proceed();
        }
        if (TraceProxyUtil.isMethodShouldMonitor(executed)) { //对方法返回的对象重新做代理
            // Unlike the Dubbo consumer interceptor, the result goes through reproxyObject rather
            // than reproxyDubboObject, and no entry is taken for the call itself.
            return TraceProxyUtil.reproxyObject(methodInvocation.proceed());
        }

        //FactoryBean自身的方法不视为具体方法，直接执行
        if (TraceProxyUtil.isFactoryBean(executed.getDeclaringClass())) {
            return methodInvocation.proceed();
        }
        Entry entry = null;
        try {
            // An empty array is passed rather than the real arguments, so argument-based rules see
            // no values for these resources.
            entry = SphU.entry(executed, NodeType.AUTOPROXY, new Object[0]);
            Object result = null;
            // Builds the resource name the hook lookup uses, matching the AUTOPROXY entry above.
            MethodResourceWrapper resourceWraper =
                new MethodResourceWrapper(executed, NodeType.AUTOPROXY.name());
            // A final copy lets the anonymous HookTarget call proceed.
            final MethodInvocation invocation = methodInvocation;
            if (CallbackManager.getResourceHook().needHock(resourceWraper.getName(),
                HookType.DAO)) {
                // The hook receives the target, method and arguments and may run the real call
                // through call(), replace its result or throw.
                result =
                    CallbackManager.getResourceHook().doHook(
                        new HookTarget(HookType.DAO, resourceWraper
                            .getName(), methodInvocation.getThis(), methodInvocation.getMethod(),
                            methodInvocation.getArguments()) {
                            @Override
                            public Object call() throws Throwable {
                                return invocation.proceed();
                            }
                        });
            } else {
                result = methodInvocation.proceed();
            }
            return result;
        } catch (Throwable t) {
            SentinelUtil.trace(t);
            throw t;
        } finally {
            // Null only when SphU.entry threw, in which case there is nothing to exit.
            if (entry != null) {
                entry.exit();
            }
        }
    }

    /**
     * True when the class is FactoryBean or any implementation of it.
     */
    public static boolean isFactoryBean(Class<?> clazz) {
        return FactoryBean.class.isAssignableFrom(clazz);
    }
}
