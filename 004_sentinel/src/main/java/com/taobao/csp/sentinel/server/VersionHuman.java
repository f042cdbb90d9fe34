/*
 * Writes a fixed version string through an ObjectOutputStream, so the client receives Java
 * serialization framing with two bytes per character rather than plain text.
 */
package com.taobao.csp.sentinel.server;

import com.taobao.csp.courier.Request;

import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class VersionHuman extends AbstractSentinelCommand {

	public static final VersionHuman DEFAULT = new VersionHuman();

	@Override
	public void executeCommand(OutputStream out, Request request)
			throws Exception {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeChars("2.13.0");
		oos.flush();
	}

}
