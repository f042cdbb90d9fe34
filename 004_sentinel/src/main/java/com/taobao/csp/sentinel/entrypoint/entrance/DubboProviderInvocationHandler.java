/*
 * Wraps each call on the provider target in a context named after the method, with the client app
 * name as origin. Two entries are taken in turn, first for the declaring interface name and then
 * for the method, before the target runs directly or through a registered resource hook. A blocked
 * call returns the fallback from CallbackManager's HSF provider block handler. Any other failure
 * is unwrapped, traced and rethrown, and the entries and context are exited in reverse order.
 */
package com.taobao.csp.sentinel.entrypoint.entrance;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.Tracer;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.hook.HookTarget;
import com.taobao.csp.sentinel.hook.HookType;
import com.taobao.csp.sentinel.slotchain.MethodResourceWrapper;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.slots.block.callbacks.CallbackManager;
import com.taobao.csp.sentinel.util.ExceptionLogUtil;
import com.taobao.csp.sentinel.util.ExceptionUtil;
import com.taobao.csp.sentinel.util.MethodUtil;
import com.taobao.hsf.util.RequestCtxUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DubboProviderInvocationHandler implements InvocationHandler {

	/**
	 * The real target; every call is forwarded to it by reflection.
	 */
	private Object proxyObject;

	public DubboProviderInvocationHandler(Object proxyObject) {
		this.proxyObject = proxyObject;
	}

	@Override
	public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
		// Object methods and setClientIp go straight to the target, with no context, entries or
		// flow control.
		if(method.getName().equals("toString") || method.getName().equals("hashCode") || 
				method.getName().equals("equals") || method.getName().equals("setClientIp")) {
			return method.invoke(proxyObject, args);
		}
		Entry interfaceEntry = null;
    	Entry methodEntry = null;
        try {
        	// The call's context is named by the method and carries the calling app as origin.
        	String appName = RequestCtxUtil.getAppNameOfClient();
        	ContextUtil.enter(MethodUtil.getMethodName(method), appName == null ? "" : appName, NodeType.HSFIN.name(), RequestCtxUtil.getClientIp());
        	// If either entry throws BlockException, the catch returns the block fallback, and
        	// finally exits only the entries that were actually created.
        	interfaceEntry = SphU.entry(method.getDeclaringClass().getName());
        	methodEntry = SphU.entry(method, NodeType.HSFIN, args);
        	
        	 MethodResourceWrapper resourceWraper = new MethodResourceWrapper(method, NodeType.HSFIN.name());
        	 Object result;
        	 // When a hook is registered for this resource name under HSF_S, the hook decides
        	 // whether and how the target runs; call() performs the reflective invocation on the
        	 // real target.
        	 if(CallbackManager.getResourceHook().needHock(resourceWraper.getName(),HookType.HSF_S)){
        		 final Method hookMethod = method;
        		 final Object[] hookArgs = args;
        		 final String resourceName = resourceWraper.getName();
        		 result = CallbackManager.getResourceHook().doHook(new HookTarget(HookType.HSF_S,resourceName, proxyObject, method, args){
        			@Override
 					public Object call() throws Throwable {
        				return hookMethod.invoke(DubboProviderInvocationHandler.this.proxyObject, hookArgs);
 					}
        		 });
        	 }else{
        		 result = method.invoke(proxyObject, args);
        	 }
        	 return result;
        } catch (Throwable e) {
        	if (!(e instanceof BlockException)) {
        		// method.invoke wraps the target's exception, so unwrapping makes the caller
        		// receive the target's own exception rather than the reflection wrapper.
        		if (e instanceof InvocationTargetException) {
        			InvocationTargetException inException = (InvocationTargetException)e;
                    e = inException.getTargetException();
        		}
        		String throwableInfo = ExceptionUtil.filterUnderlyingThrowable(e).getClass().getName();
            	
        		Tracer.trace(throwableInfo);
            	ExceptionLogUtil.log(throwableInfo);
                throw e;
            } else {
            	return CallbackManager.getHsfProviderBlock().blocked(proxyObject, method, args);
            }
        } finally {
        	// The method entry exits before the interface entry, mirroring entry order, and
        	// ContextUtil.exit runs last even when no entry was obtained.
        	if (methodEntry != null) {
        		methodEntry.exit(args);
        	}
        	if (interfaceEntry != null) {
        		interfaceEntry.exit();
        	}
        	ContextUtil.exit();
        }
	}

}
