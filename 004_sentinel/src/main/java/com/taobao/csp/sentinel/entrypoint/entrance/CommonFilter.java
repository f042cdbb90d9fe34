/*
 * Runs each HTTP request through flow control keyed by its URL. doFilter derives and cleans the
 * request path, opens a context for it with the client address, and asks SphU for an entry. When
 * the entry is allowed, the rest of the chain runs either directly or inside the resource hook;
 * when it is refused, the URL block callback writes the response instead. The finally block closes
 * the entry before the context, the reverse of the order they were opened.
 */
package com.taobao.csp.sentinel.entrypoint.entrance;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.hook.HookTarget;
import com.taobao.csp.sentinel.hook.HookType;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.slots.block.callbacks.CallbackManager;
import com.taobao.csp.sentinel.util.FilterUtil;
import com.taobao.csp.sentinel.util.SentinelUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * servlet规范的入口流控<br>
 * 用servlet做URL入口统计和流控<br>
 */
public class CommonFilter implements Filter {

	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		HttpServletRequest sRequest = (HttpServletRequest)request;

		Entry entry = null;
	    try {
			// The raw target comes from FilterUtil and goes through the URL cleaner, so requests
			// that clean to the same string share one resource and its statistics.
			String target = FilterUtil.filterTarget(sRequest);
			//url clean
			target = CallbackManager.getUrlClean().clean(target);
			
			String ip = SentinelUtil.getRemoteAddress(sRequest);
			// The context is named after the cleaned URL, with an empty origin and the client
			// address, and is entered before SphU.entry so the entry is recorded within it.
			ContextUtil.enter(target,"",NodeType.URL.name(),ip);
			
			// The target is prohibited to pass, throws a BlockException.
			entry = SphU.entry(target, NodeType.URL);
			if(CallbackManager.getResourceHook().needHock(target, HookType.URL)){
				// The parameters are copied into finals so the anonymous hook target can pass them
				// on to the chain.
				final ServletRequest req = request;
				final ServletResponse res = response;
				final FilterChain c = chain;
				try {
					// The rest of the filter chain runs inside call(), so the hook decides whether
					// and when it runs. A Throwable from the hook is logged and passed on to the
					// container.
					CallbackManager.getResourceHook().doHook(new HookTarget(HookType.URL,target,chain,null,new Object[]{request,response}){
						public Object call() throws Throwable{
							c.doFilter(req, res);
							return null;
						}
					});
				} catch (Throwable e) {
					RecordLog.info(e.getMessage(), e);
					if (e instanceof IOException) {
						throw (IOException) e;
					}
					// Anything other than IOException or ServletException, including runtime
					// exceptions and errors, is wrapped in a ServletException.
					throw e instanceof ServletException ? (ServletException) e : new ServletException(e);
				}
			}else{
				chain.doFilter(request, response);
			}
		} catch (BlockException e) {
			// Code blocked.
			HttpServletResponse sResponse = (HttpServletResponse)response;
			// On a refused entry the chain is never called and the block callback alone produces
			// the response; entry stays null, so only the context is closed below.
			CallbackManager.getUrlBlock().blocked(sRequest, sResponse);
			
		}finally{
			if (entry != null){
				entry.exit();
			}
			ContextUtil.exit();
		}
	}

	public void destroy() {
		
	}

}
