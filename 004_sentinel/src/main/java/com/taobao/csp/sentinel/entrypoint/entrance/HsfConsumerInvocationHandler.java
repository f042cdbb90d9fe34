package com.taobao.csp.sentinel.entrypoint.entrance;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.TimeUtil;
import com.taobao.csp.sentinel.hook.HookTarget;
import com.taobao.csp.sentinel.metrics.core.HsfMetricsManager;
import com.taobao.csp.sentinel.slotchain.MethodResourceWrapper;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.slots.block.callbacks.CallbackManager;
import com.taobao.csp.sentinel.util.SentinelUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Consumer-side handler of a service object: each call is guarded by an interface entry and a
 * method-level HSFOUT entry, and consumer metrics are recorded.
 */
public class HsfConsumerInvocationHandler implements InvocationHandler {

	private Object proxyObject;

	public HsfConsumerInvocationHandler(Object proxyObject) {
		this.proxyObject = proxyObject;
	}

	@Override
	public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
		if (method.getName().equals("toString") || method.getName().equals("hashCode")
			|| method.getName().equals("equals")) {
			return method.invoke(proxyObject, args);
		}
		Entry interfaceEntry = null;
		Entry methodEntry = null;
		try {
			interfaceEntry = SphU.entry(method.getDeclaringClass().getName());
			methodEntry = SphU.entry(method, NodeType.HSFOUT, args);
			long currentTimeMills = TimeUtil.currentTimeMillis();
			Object result;
			MethodResourceWrapper resourceWraper = new MethodResourceWrapper(method, NodeType.HSFOUT.name());
			if (CallbackManager.getResourceHook().needHock(resourceWraper.getName(), "HSF_C")) {
				result = CallbackManager.getResourceHook().doHook(
					new HookTarget("HSF_C", resourceWraper.getName(), proxyObject, method, args) {
						@Override
						public Object call() throws Throwable {
							return method.invoke(HsfConsumerInvocationHandler.this.proxyObject, args);
						}
					});
			} else {
				result = method.invoke(proxyObject, args);
			}
			HsfMetricsManager.increaseCInvokeCount();
			HsfMetricsManager.increaseCInvokeTime(TimeUtil.currentTimeMillis() - currentTimeMills);
			return result;
		} catch (Throwable e) {
			if (e instanceof InvocationTargetException) {
				e = ((InvocationTargetException) e).getTargetException();
			}
			if (e instanceof BlockException) {
				HsfMetricsManager.increaseCBlockCount();
			} else {
				SentinelUtil.trace(e);
				HsfMetricsManager.increaseCErrorCount();
			}
			throw e;
		} finally {
			if (methodEntry != null) {
				methodEntry.exit(args);
			}
			if (interfaceEntry != null) {
				interfaceEntry.exit();
			}
		}
	}
}
