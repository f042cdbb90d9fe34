/*
 * Applies one site-wide limit to all servlet requests together. Each request still gets a context
 * named after its cleaned URL, but every request asks for the same fixed resource name, so a rule
 * on that name caps the total across all URLs. A refused request is handed to the URL block
 * callback instead of the chain.
 */
package com.taobao.csp.sentinel.entrypoint.entrance;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.slots.block.callbacks.CallbackManager;
import com.taobao.csp.sentinel.util.FilterUtil;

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
 * 用servlet做URL入口统计和流控Total，统计site的所有入口总量<br>
 */
public class CommonTotalFilter implements Filter {
	
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		
		HttpServletRequest sRequest = (HttpServletRequest)request;
		// The target is computed before the try, so an exception here propagates without a context
		// being entered or exited.
		String target = FilterUtil.filterTarget(sRequest);
		//url clean
		target = CallbackManager.getUrlClean().clean(target);
		
		Entry entry = null;
	    try {
			ContextUtil.enter(target);
			// The target is prohibited to pass, throws a BlockException.
			entry = SphU.entry("totaol-url-request");
			chain.doFilter(request, response);
		} catch (BlockException e) {
			// Code blocked.
			HttpServletResponse sResponse = (HttpServletResponse)response;
			CallbackManager.getUrlBlock().blocked(sRequest, sResponse);
		}finally{
			if (entry != null){
				// The entry is closed before the context, the reverse of the order they were
				// opened; when the request was refused the entry is null and only the context is
				// closed.
				entry.exit();
			}
			ContextUtil.exit();
		}
	}

	public void destroy() {
		
	}

}
