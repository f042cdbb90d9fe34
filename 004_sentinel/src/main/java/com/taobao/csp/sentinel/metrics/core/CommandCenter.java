/*
 * Collects every metric group through MetricsManager into a Result stamped with the current time,
 * then writes it as one JSON string.
 */
package com.taobao.csp.sentinel.metrics.core;

import com.alibaba.fastjson.JSON;
import com.taobao.csp.courier.Request;
import com.taobao.csp.sentinel.metrics.objects.Result;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

public class CommandCenter {

	public static void getMetrics(Request request, PrintWriter out) throws IOException {
		Result<Map<String, Object>> result = new Result<Map<String,Object>>(System.currentTimeMillis());
		try {
			Map<String, Object> metrics = MetricsManager.getMetricsStats();
			result.setData(metrics);
			result.setSuccess(true);
		} catch (Throwable e) {
			// A failure still produces a reply: success is false and the message is the
			// exception's message, which may be null.
			result.setSuccess(false);
			result.setMessage(e.getMessage());
		}
		sendResult(result, out);
	}
	
	
	private static void sendResult(Object result, PrintWriter out) throws IOException {
		out.write(JSON.toJSONString(result));
	}
	
}
