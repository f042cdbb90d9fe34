/*
 * Guards consumer-side Dubbo proxy calls with a Sentinel entry named after the invoked method.
 * Private and protected methods bypass all checks. Methods that TraceProxyUtil marks as monitored
 * do not get an entry; the object they return is wrapped in a new Dubbo proxy instead. FactoryBean
 * methods also run unguarded. Every other call runs inside SphU.entry, failures other than flow
 * blocks are traced and logged, and the entry is always exited.
 */
package com.taobao.csp.sentinel.entrypoint.proxy;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.Tracer;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.util.ExceptionLogUtil;
import com.taobao.csp.sentinel.util.ExceptionUtil;
import com.taobao.csp.sentinel.util.TraceProxyUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.FactoryBean;

public class DubboMethodConsumerInterceptor implements MethodInterceptor {

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {

        Method executed = methodInvocation.getMethod();
        if (Modifier.isPrivate(executed.getModifiers()) || Modifier.isProtected(executed.getModifiers())) { //方法不是public，直接执行
            return methodInvocation.proceed();
        }
        //需要监控的方法，对其返回的服务对象重新做代理
        if (TraceProxyUtil.isMethodShouldMonitor(executed)) {
            return TraceProxyUtil.reproxyDubboObject(methodInvocation.proceed());
        }

        //FactoryBean自身的方法不视为具体方法，直接执行
        if (TraceProxyUtil.isFactoryBean(executed.getDeclaringClass())) {
            return methodInvocation.proceed();
        }
        Entry entry = null;
        try {
            // The entry is acquired inside the try so that a BlockException raised here reaches
            // the catch and is rethrown to the caller; entry stays null in that case, so finally
            // skips exit.
            entry = SphU.entry(executed);
            return methodInvocation.proceed();
        } catch (Throwable t) {
            // Blocks are Sentinel's own rejections, so only business failures are counted, using
            // the class name of the underlying throwable as the trace key.
            if (!(t instanceof BlockException)) {
                String throwableClass = ExceptionUtil.filterUnderlyingThrowable(t).getClass().getName();
                Tracer.trace(throwableClass);
                ExceptionLogUtil.log(throwableClass);//将抛出的异常类名记录到日志中
            }
            throw t;
        } finally {
            // Exit runs on success, on business failure and on proceed errors, keeping every
            // acquired entry paired with one exit.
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
