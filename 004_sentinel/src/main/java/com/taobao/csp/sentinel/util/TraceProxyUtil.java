/*
 * Wraps JDK dynamic proxies of HSF consumers in another proxy so that their calls can be traced.
 * reproxyObject wraps an object only when it is a Proxy whose handler is, or holds in a field, an
 * HSFServiceProxy; isHsfBean decides this and caches the answer per handler class in the shared
 * TraceMethodInterceptor.cacheMap. reproxyDubboObject instead searches the object's own fields
 * through getHsfProxyObject and wraps the object in an HsfConsumerInvocationHandler. Both return
 * the object unchanged when it is null, does not match, or wrapping throws.
 */
package com.taobao.csp.sentinel.util;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.entrypoint.entrance.HsfConsumerInvocationHandler;
import com.taobao.csp.sentinel.entrypoint.proxy.TraceInvocationHandler;
import com.taobao.csp.sentinel.entrypoint.proxy.TraceMethodInterceptor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.springframework.beans.factory.FactoryBean;

public class TraceProxyUtil {
	
	public static boolean isFactoryBean(Class<?> clazz) {
		return FactoryBean.class.isAssignableFrom(clazz); 
	}
	
	/**
	 * Only getObject on a FactoryBean class returns true; every other method returns false.
	 */
	public static boolean isMethodShouldMonitor(Method method) {
		Class<?> clazz = method.getDeclaringClass();
		if( isFactoryBean(clazz) ) {
			return "getObject".equals(method.getName());
		}
		else {
			return false;
		}
	}

	public static Object reproxyObject(Object obj) {
		try {
			if( null == obj ) return obj;
			if( ! Proxy.isProxyClass(obj.getClass()) ) {
				return obj;
			}
			
			if( !isHsfBean(obj)){
				return obj;
			}

			// The new proxy uses the same class loader and interfaces, so callers can still cast
			// it to the original interfaces.
			return Proxy.newProxyInstance(obj.getClass()
				.getClassLoader(), obj.getClass().getInterfaces(),
				new TraceInvocationHandler(Proxy.getInvocationHandler(obj), obj));
		}
		catch(Exception e) {
			RecordLog.info("reproxyObject fail for instance of " + obj.getClass(), e);
			return obj;
		}
	}

	public static Object reproxyDubboObject(Object obj){
		try {
			if( null == obj ) return obj;
			Object invocationHandler = getHsfProxyObject(obj);
			if(invocationHandler==null){
				return obj;
			}
			// The handler that was found only serves as a match test; the new handler receives obj
			// itself.
			return Proxy.newProxyInstance(obj.getClass()
					.getClassLoader(), obj.getClass().getInterfaces(),
					new HsfConsumerInvocationHandler(obj));
		}
		catch(Exception e) {
			RecordLog.info("reproxyObject fail for instance of " + obj.getClass(), e);
			return obj;
		}
	}


	// Checks whether the proxy's invocation handler is or holds an HSF service proxy; results are cached per handler class.
	public static boolean isHsfBean(Object obj) {
		InvocationHandler invocationHandler = Proxy.getInvocationHandler(obj);
		Boolean result = TraceMethodInterceptor.cacheMap.get(invocationHandler.getClass());

		if(null!=result){
			return result;
		}

		Field[] fields = invocationHandler.getClass().getDeclaredFields();
		if( fields != null ) {
			for( Field field : fields ) {
				field.setAccessible(true);
				Object fieldObj;
				try {
					fieldObj = field.get(invocationHandler);
				}
				catch (IllegalArgumentException e) {
					// A field read failure ends the scan with false, and nothing is cached for
					// that handler class.
					return false;
				}
				catch (IllegalAccessException e) {
					return false;
				}
				// Only fields declared on the handler's own class are checked, not inherited ones.
				if( null!=fieldObj&&"com.taobao.hsf.process.component.ProcessComponent$HSFServiceProxy".equals(fieldObj.getClass().getName())) {
					synchronized (TraceMethodInterceptor.cacheMap) {
						TraceMethodInterceptor.cacheMap.put(invocationHandler.getClass(),true);
					}
					result = true;
					break;
				}
			}
		}
		// If no field matched, the handler class itself is tested; either answer is cached, so
		// later calls for that class skip reflection.
		if(result==null){
			result ="com.taobao.hsf.process.component.ProcessComponent$HSFServiceProxy".equals(invocationHandler.getClass().getName());

			// add to cache map
			synchronized (TraceMethodInterceptor.cacheMap) {
				TraceMethodInterceptor.cacheMap.put(invocationHandler.getClass(),result);
			}
		}
		return result;
	}


	/**
	 * Returns the value of the first declared field of obj's class that is an HSFServiceProxy
	 * instance, or null if none is found or a field cannot be read.
	 */
	public static Object getHsfProxyObject(Object obj) {
		Object result = null;
		Field[] fields = obj.getClass().getDeclaredFields();
		if( fields != null ) {
			for( Field field : fields ) {
				field.setAccessible(true);
				Object fieldObj;
				try {
					fieldObj = field.get(obj);
				}
				catch (IllegalArgumentException e) {
					return result;
				}
				catch (IllegalAccessException e) {
					return result;
				}
				if( null!=fieldObj&&"com.taobao.hsf.process.component.ProcessComponent$HSFServiceProxy".equals(fieldObj.getClass().getName())) {
					// If the value does not implement InvocationHandler, this cast throws
					// ClassCastException, which reproxyDubboObject catches and answers by
					// returning obj.
					result = (InvocationHandler) fieldObj;
					return result;
				}
			}
		}
		return result;
	}

}
