/*
 * Swaps a Dubbo provider's service object for a JDK dynamic proxy when the ServiceConfig receives
 * its application event, so later provider calls pass through HsfProviderInvocationHandler. The
 * proxy implements every interface MethodUtil collects from the target class and is written back
 * into the config's ref. It also looks through ServiceConfig's declared fields for an
 * HSFApiProviderBean and points that bean at the same proxy. Any failure during the swap is
 * logged, and the intercepted method always proceeds afterwards.
 */
package com.taobao.csp.sentinel.entrypoint.proxy;

import com.alibaba.dubbo.config.ServiceConfig;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.entrypoint.entrance.HsfProviderInvocationHandler;
import com.taobao.csp.sentinel.util.MethodUtil;
import com.taobao.hsf.app.api.util.HSFApiProviderBean;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.FactoryBean;

/**
 * <p>Dubbo服务提供者对象代理<p>
 */
public class DubboMethodProviderInterceptor implements MethodInterceptor {
    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {

        Method executed = methodInvocation.getMethod();
        try {
            // The name match ignores case, and only this method triggers the swap; all other calls
            // fall straight through to proceed.
            if (StringUtils.equalsIgnoreCase(executed.getName(), "onApplicationEvent")) {
                Object obj = methodInvocation.getThis();
                // The cast assumes the intercepted bean is a ServiceConfig; if it is not, the
                // ClassCastException is caught below and only logged.
                ServiceConfig<Object> serviceBean = (ServiceConfig<Object>)obj;
                Object target = serviceBean.getRef();
                // Every interface the MethodUtil helper collects from the target's class is
                // implemented by the proxy, so callers that cast the ref to any of those
                // interfaces keep working.
                Class<?>[] classes = MethodUtil.getAllInterfaces(target.getClass());
                final InvocationHandler invocationHandler = new HsfProviderInvocationHandler(target);
                Object proxiedObject =
                    Proxy.newProxyInstance(target.getClass().getClassLoader(), classes,
                        invocationHandler);
                // The ref must be replaced before proceed, so that the event handling that follows
                // sees the proxied object.
                serviceBean.setRef(proxiedObject);
                // Only fields declared directly on ServiceConfig are scanned; fields of its
                // superclasses or subclasses are not.
                Field[] fields = ServiceConfig.class.getDeclaredFields();
                if (null != fields) {
                    for (Field field : fields) {
                        // Required to read private fields; the call can throw if the runtime
                        // forbids it, which ends the swap through the outer catch.
                        field.setAccessible(true);
                        Object fieldObj = null;
                        try {
                            fieldObj = field.get(obj);
                        } catch (IllegalArgumentException e) {
                            // A read failure ends the whole scan rather than skipping just this
                            // field.
                            break;
                        } catch (IllegalAccessException e) {
                            break;
                        }
                        // The runtime class name must equal exactly; subclasses of
                        // HSFApiProviderBean do not match. Only the first match is updated.
                        if (null != fieldObj && "com.taobao.hsf.app.api.util.HSFApiProviderBean".equals(fieldObj.getClass().getName())) {
                            HSFApiProviderBean providerBean = (HSFApiProviderBean)fieldObj;
                            providerBean.setTarget(proxiedObject);
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Proxying is best effort: the error is logged at info level and the call still
            // proceeds with whatever ref was set.
            RecordLog.info("could not proxy dubbo service: ", e);
        }

        return methodInvocation.proceed();

    }

    /**
     * True when the class is FactoryBean or any implementation of it.
     */
    public static boolean isFactoryBean(Class<?> clazz) {
        return FactoryBean.class.isAssignableFrom(clazz);
    }
}
