/*
 * Writes the current value of the global switch Constants.ON as plain text, after a fixed label.
 */
package com.taobao.csp.sentinel.server;

import com.taobao.csp.courier.Request;
import com.taobao.csp.sentinel.Constants;

import java.io.OutputStream;
import java.io.PrintWriter;

public class OnOffGetCommandProcessor extends AbstractSentinelCommand {

	public static final OnOffGetCommandProcessor DEFAULT = new OnOffGetCommandProcessor();

	private OnOffGetCommandProcessor() {

	}

	@Override
	public void executeCommand(OutputStream out, Request request) throws Exception {
		PrintWriter pw = new PrintWriter(out);
		pw.write("sentinel switch value:" + Constants.ON);
		pw.flush();
	}

}
