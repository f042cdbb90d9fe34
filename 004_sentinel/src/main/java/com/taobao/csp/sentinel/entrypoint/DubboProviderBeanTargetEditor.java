/*
 * Replaces a non-null value that is not already a JDK dynamic proxy with a proxy over every
 * interface of its class, routing each call through DubboProviderInvocationHandler. If the value
 * is null, is already a proxy, or proxy creation throws, the value is stored as given.
 */
package com.taobao.csp.sentinel.entrypoint;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.entrypoint.entrance.DubboProviderInvocationHandler;
import com.taobao.csp.sentinel.util.MethodUtil;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class DubboProviderBeanTargetEditor extends PropertyEditorSupport{
	@Override
	public void setValue(Object value){
		if(value != null && needProxy(value)){
			try{
				Class<?>[] itfs = MethodUtil.getAllInterfaces(value.getClass());
				InvocationHandler invocationHandler = new DubboProviderInvocationHandler(value);
				Object proxy = Proxy.newProxyInstance(value.getClass().getClassLoader(), itfs,invocationHandler);
				super.setValue(proxy);
				RecordLog.info("success to proxy hsf provider bean typed: " + value.getClass().toString());
				return;
			}catch(Exception e){
				RecordLog.info(e.getClass().getName(),e);
				super.setValue(value);
			}
		}
		super.setValue(value);
	}
	private boolean needProxy(Object value){
		// Values that are already JDK dynamic proxies, including proxies this editor produced, are
		// left unwrapped.
		if(Proxy.isProxyClass(value.getClass())){
			return false;
		}
		return true;
	}
}
