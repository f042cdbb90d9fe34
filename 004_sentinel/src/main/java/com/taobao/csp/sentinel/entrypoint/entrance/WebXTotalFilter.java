/*
 * Applies a site-wide total limit on the WebX filter base. Each request enters a context named
 * after its cleaned URL but asks for one shared resource name, so a single rule on that name
 * limits all URLs together. A refused request is passed to the URL block callback and the chain is
 * skipped.
 */
package com.taobao.csp.sentinel.entrypoint.entrance;

import com.alibaba.webx.filter.AbstractFilter;
import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.slots.block.callbacks.CallbackManager;
import com.taobao.csp.sentinel.util.FilterUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebXTotalFilter extends AbstractFilter{

	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		String target = FilterUtil.filterTarget(request);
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
			CallbackManager.getUrlBlock().blocked(request, response);
		}finally{
			if (entry != null){
				// The entry is null when the request was refused, so then only the context is
				// closed.
				entry.exit();
			}
			ContextUtil.exit();
		}
		
	}

}
