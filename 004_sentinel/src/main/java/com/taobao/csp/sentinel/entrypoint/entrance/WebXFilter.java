/*
 * Applies the same URL flow control as the servlet filter, on the WebX filter base. The cleaned
 * path names both the context and the URL entry, and a refused request goes to the URL block
 * callback. There is no resource hook here, and the client address is taken straight from
 * getRemoteAddr.
 */
package com.taobao.csp.sentinel.entrypoint.entrance;

import com.alibaba.webx.filter.AbstractFilter;
import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.NodeType;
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

public class WebXFilter  extends AbstractFilter{

	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		// Computed outside the try, so a failure here leaves no context to exit.
		String target = FilterUtil.filterTarget(request);
		//url clean
		target = CallbackManager.getUrlClean().clean(target);
		
		String ip = request.getRemoteAddr();
		
		Entry entry = null;
	    try {
	    	ContextUtil.enter(target,"",NodeType.URL.name(),ip);
	    	
			// The target is prohibited to pass, throws a BlockException.
			entry = SphU.entry(target, NodeType.URL);
			chain.doFilter(request, response);
		} catch (BlockException e) {
			// Code blocked.
			CallbackManager.getUrlBlock().blocked(request, response);
		}finally{
			if (entry != null){
				entry.exit();
			}
			ContextUtil.exit();
		}
	}

}
