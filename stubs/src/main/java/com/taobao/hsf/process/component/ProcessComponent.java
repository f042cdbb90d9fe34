// Stand-in for the RPC framework's call processing: HSFServiceProxy is the handler of a consumer's service proxy; here it calls a service object of this process.
package com.taobao.hsf.process.component;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProcessComponent {

    public static class HSFServiceProxy implements InvocationHandler {

        private final Object service;

        public HSFServiceProxy(Object service) {
            this.service = service;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                return method.invoke(service, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }
}
