/*
 * Wraps a service object behind a reflective proxy and applies flow control to calls coming from
 * other hosts. Object methods and setClientIp go straight through, and calls whose client address
 * equals the local address also skip all accounting. Other calls open a context named after the
 * method with the client app as origin, take an interface entry and then a method entry, and
 * invoke the target either directly or through the resource hook. Call counts, time, errors and
 * blocks are recorded in HsfMetricsManager.
 */
package com.taobao.csp.sentinel.entrypoint.entrance;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.TimeUtil;
import com.taobao.csp.sentinel.Tracer;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.hook.HookTarget;
import com.taobao.csp.sentinel.hook.HookType;
import com.taobao.csp.sentinel.metrics.core.HsfMetricsManager;
import com.taobao.csp.sentinel.slotchain.MethodResourceWrapper;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.slots.block.callbacks.CallbackManager;
import com.taobao.csp.sentinel.util.ExceptionLogUtil;
import com.taobao.csp.sentinel.util.ExceptionUtil;
import com.taobao.csp.sentinel.util.MachineGroupUtil;
import com.taobao.csp.sentinel.util.MethodUtil;
import com.taobao.hsf.util.RequestCtxUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HsfProviderInvocationHandler implements InvocationHandler{
	
	/**
	 * The real service object that every call is forwarded to.
	 */
	private Object proxyObject;
	
	public HsfProviderInvocationHandler(Object proxyObject) {
		this.proxyObject = proxyObject;
	}

	@Override
	public Object invoke(Object proxy, final Method method, final Object[] args)
			throws Throwable {
		
		if(method.getName().equals("toString") 
			|| method.getName().equals("hashCode")
			|| method.getName().equals("equals")
			|| method.getName().equals("setClientIp")){
			
			return method.invoke(proxyObject, args);
		}
		
		String localIp = MachineGroupUtil.localIp;
		String requestIp = RequestCtxUtil.getClientIp();
		// A null client address does not equal the local one, so such calls take the metered path.
		boolean isLocal = localIp.equalsIgnoreCase(requestIp);
		if(isLocal){
			try {
				return method.invoke(proxyObject, args);
			} catch (InvocationTargetException e) {
				// Unwrapped so the caller sees the service's own exception rather than the
				// reflection wrapper.
				throw e.getTargetException();
			}
		}else{
			Entry interfaceEntry = null;
			Entry methodEntry = null;
			try {
				String methodName = MethodUtil.getMethodName(method);

				String appName = RequestCtxUtil.getAppNameOfClient();
				String origin = appName==null?"":appName;
				ContextUtil.enter(methodName,origin,NodeType.HSFIN.name(),requestIp);
				
				// startTime is read after the interface entry but before the method entry, so the
				// recorded time covers the method entry check and the invocation.
				interfaceEntry = SphU.entry(method.getDeclaringClass().getName());
				long startTime = TimeUtil.currentTimeMillis();
				methodEntry = SphU.entry(method, NodeType.HSFIN, args);
				
				Object result = null;
				MethodResourceWrapper resourceWraper = new MethodResourceWrapper(method,NodeType.HSFIN.name());
				if (CallbackManager.getResourceHook().needHock(resourceWraper.getName(), HookType.HSF_S)) {
					final Method hookMethod = method;
					final Object[] hookArgs = args;
					result = CallbackManager.getResourceHook()
							.doHook(new HookTarget(HookType.HSF_S, resourceWraper
									.getName(), proxyObject, method, args) {
								public Object call() throws Throwable {
									return hookMethod.invoke(
											HsfProviderInvocationHandler.this.proxyObject, hookArgs);
								}
							});
				}else{
					result = method.invoke(proxyObject, args);
				}
				// Count and time are added only when the call returns normally; failed or blocked
				// calls skip these lines.
				HsfMetricsManager.increasePInvokeCount();
				HsfMetricsManager.increasePInvokeTime(TimeUtil.currentTimeMillis() - startTime);
				return result;
			} catch (Throwable e) {
				if (!(e instanceof BlockException)) {
					if (e instanceof InvocationTargetException) {
						InvocationTargetException inException = (InvocationTargetException) e;
						// Both the direct invoke and the hook's reflective call wrap service
						// exceptions, so unwrapping here makes the traced name and the rethrown
						// exception the service's own.
						e = inException.getTargetException();
					}
					String throwableInfo = ExceptionUtil.filterUnderlyingThrowable(e).getClass().getName();
					Tracer.trace(throwableInfo);
					ExceptionLogUtil.log(throwableInfo);
					HsfMetricsManager.increasePErrorCount();
					throw e;
				} else {
					HsfMetricsManager.increasePBlockCount();
					// A refused call does not throw to the client: the provider block callback's
					// return value becomes the method's result.
					return CallbackManager.getHsfProviderBlock().blocked(proxyObject, method, args);
				}
			}finally {
				if (methodEntry != null){
					methodEntry.exit(args);
				}
				// The method entry is exited before the interface entry, the reverse of the order
				// they were taken.
				if (interfaceEntry != null){
					interfaceEntry.exit();
				}
				ContextUtil.exit();
			}
		}
		
	}
	
}
