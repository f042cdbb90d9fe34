/*
 * Applies flow control to method calls intercepted through AOP, guided by the ClassTrace and
 * MethodTrace annotations. Calls that pass the annotation checks open a context named after the
 * method, take an AUTOPROXY entry, and proceed either directly or through the resource hook
 * registered for the NOTIFY_C type. Every throwable is traced and rethrown, and the entry and
 * context are closed in finally.
 */
package com.taobao.csp.sentinel.entrypoint.entrance;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.annotation.ClassTrace;
import com.taobao.csp.sentinel.annotation.MethodTrace;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.hook.HookTarget;
import com.taobao.csp.sentinel.hook.HookType;
import com.taobao.csp.sentinel.slotchain.MethodResourceWrapper;
import com.taobao.csp.sentinel.slots.block.callbacks.CallbackManager;
import com.taobao.csp.sentinel.util.MethodUtil;
import com.taobao.csp.sentinel.util.SentinelUtil;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class JavaEntranceInterceptor implements MethodInterceptor {
	
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		Method executed = methodInvocation.getMethod();
		Class<?> classType = methodInvocation.getThis().getClass();
		// The class annotation is read from the runtime class of the target object, and the method
		// annotation from the intercepted Method.
		ClassTrace classTrace = classType.getAnnotation(ClassTrace.class);
		MethodTrace methodTrace = executed.getAnnotation(MethodTrace.class);
		
		// A call falls through to tracing when neither annotation is present, when only
		// MethodTrace is present with trace true, or when both are present with trace true; for
		// example, an unannotated method on an unannotated class is traced.
		if(executed.getName().equals("toString") || executed.getName().equals("hashCode")|| executed.getName().equals("equals")){
			return methodInvocation.proceed();
		}else if(null != classTrace && !classTrace.trace()){
			return methodInvocation.proceed();
		}else if(null == classTrace && null != methodTrace && !methodTrace.trace()){
			return methodInvocation.proceed();
		}else if(null != classTrace && classTrace.trace() && (null == methodTrace || !methodTrace.trace())){
			// a traced class only traces methods explicitly marked for tracing
			return methodInvocation.proceed();
		}
		
		Entry entry = null;
	    try {
	    	String methodName = MethodUtil.getMethodName(executed);
	    	ContextUtil.enter(methodName);
	    	
			entry = SphU.entry(executed, NodeType.AUTOPROXY);
			
			Object result = null;
			MethodResourceWrapper resourceWraper = new MethodResourceWrapper(executed,NodeType.AUTOPROXY.name());
			if(CallbackManager.getResourceHook().needHock(resourceWraper.getName(), HookType.NOTIFY_C)){
				final MethodInvocation invocation = methodInvocation;
				result = CallbackManager.getResourceHook().doHook(new HookTarget(HookType.NOTIFY_C, resourceWraper.getName(),
						methodInvocation.getThis(), methodInvocation.getMethod(), methodInvocation.getArguments()) {
					
					public Object call() throws Throwable {
						return invocation.proceed();
					}
				});
			}else{
				result = methodInvocation.proceed();
			}
			return result;
		} catch (Throwable e) {
			// BlockException is traced like any other throwable and then rethrown to the caller,
			// since this interceptor has no block callback.
			SentinelUtil.trace(e);
			throw e;
		}
		finally{
			if (entry != null){
				entry.exit();
			}
			ContextUtil.exit();
		}
	}
}
