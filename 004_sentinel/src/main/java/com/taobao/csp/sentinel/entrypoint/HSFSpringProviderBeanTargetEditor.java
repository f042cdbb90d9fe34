/*
 * Property editor that, when a value is set, swaps it for a JDK proxy whose calls go through an
 * HsfProviderInvocationHandler wrapping the original object. The proxy implements the interfaces
 * that MethodUtil.getAllInterfaces returns for the value's class. Null values and objects already
 * proxied by that handler are stored unchanged, and if proxy creation fails the original value is
 * stored.
 */
package com.taobao.csp.sentinel.entrypoint;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.entrypoint.entrance.HsfProviderInvocationHandler;
import com.taobao.csp.sentinel.util.MethodUtil;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class HSFSpringProviderBeanTargetEditor extends PropertyEditorSupport {

    @Override
    public void setValue(Object value) {
        if (null != value && needProxy(value)) {
            try {
                Class<?>[] classes = MethodUtil.getAllInterfaces(value.getClass());
                InvocationHandler invocationHandler = new HsfProviderInvocationHandler(value);
                // The value's own class loader defines the proxy class, so every collected
                // interface must be visible from it.
                Object proxy = Proxy.newProxyInstance(value.getClass().getClassLoader(), classes, invocationHandler);
                super.setValue(proxy);
                RecordLog.info("success to proxy hsf provider bean typed: " + value.getClass().toString());
                return;
            } catch (Exception e) {
                RecordLog.info(e.getClass().getName(), e);
                super.setValue(value);
            }

        }
        super.setValue(value);
    }

    private boolean needProxy(Object value) {
        if (Proxy.isProxyClass(value.getClass())) {
            InvocationHandler invocationHandler = Proxy.getInvocationHandler(value);
            // A proxy with any other handler is wrapped again, putting an HSF layer on top of the
            // existing proxy.
            if (!(invocationHandler instanceof HsfProviderInvocationHandler)) {
                return true;
            }
            return false;
        }
        return true;
    }
}
