/*
 * Sets the global switch Constants.ON from the value parameter, echoes the received value back to
 * the client and logs the same text.
 */
package com.taobao.csp.sentinel.server;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.courier.Request;
import com.taobao.csp.sentinel.Constants;

import java.io.OutputStream;
import java.io.PrintWriter;

public class OnOffSetCommandProcessor extends AbstractSentinelCommand {

	public static final OnOffSetCommandProcessor DEFAULT = new OnOffSetCommandProcessor();

	private OnOffSetCommandProcessor() {

	}

	@Override
	public void executeCommand(OutputStream out, Request request) throws Exception {
		PrintWriter pw = new PrintWriter(out);
		
		String value = request.getParameter("value");
		
		try {
			// Boolean.valueOf returns true only for "true" in any letter case, so a missing or
			// other value sets the switch to false; the reply shows the raw value, not the parsed
			// result.
			Constants.ON = Boolean.valueOf(value);
		} catch (Exception e) {
		}
		
		String info = "sentinel set switch value:" + value;
		pw.write(info);
		pw.flush();
		
		RecordLog.info(info);
	}

}
