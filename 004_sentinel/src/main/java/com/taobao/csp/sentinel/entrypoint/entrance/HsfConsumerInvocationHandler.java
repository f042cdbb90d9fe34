package com.taobao.csp.sentinel.entrypoint.entrance;

import com.taobao.csp.sentinel.entrypoint.proxy.TraceInvocationHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Consumer-side handler of a service object: each call is guarded as TraceInvocationHandler guards
 * it (an interface entry, a method-level HSFOUT entry, consumer metrics), and runs on the object
 * itself, its own exceptions unwrapped. toString, hashCode and equals pass unguarded.
 */
public class HsfConsumerInvocationHandler extends TraceInvocationHandler {

	private final Object proxyObject;

	public HsfConsumerInvocationHandler(final Object proxyObject) {
		super(new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				try {
					return method.invoke(proxyObject, args);
				} catch (InvocationTargetException e) {
					throw e.getTargetException();
				}
			}
		}, proxyObject);
		this.proxyObject = proxyObject;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getName().equals("toString") || method.getName().equals("hashCode")
			|| method.getName().equals("equals")) {
			return method.invoke(proxyObject, args);
		}
		return super.invoke(proxy, method, args);
	}
}
