/*
 * Serializes a node tree to the output: the tree under Constants.ROOT when the type parameter is
 * "root", and Constants.DEFAULT_NODE otherwise. Before writing, it walks the chosen tree to call
 * setCounters on its nodes.
 */
package com.taobao.csp.sentinel.server;

import com.taobao.csp.courier.Request;
import com.taobao.csp.sentinel.Constants;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.node.EntranceNode;
import com.taobao.csp.sentinel.node.Node;

import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FetchTreeCommandProcessor extends AbstractSentinelCommand {

	public static final FetchTreeCommandProcessor DEFAULT = new FetchTreeCommandProcessor();

	private FetchTreeCommandProcessor() {
	}

	@Override
	public void executeCommand(OutputStream out, Request request) throws Exception {
		String type = request.getParameter("type");
		ObjectOutputStream oos = new ObjectOutputStream(out);
		// Any other type value, including a missing one, selects DEFAULT_NODE.
		if("root".equals(type)) {
			visitTree(Constants.ROOT);
			oos.writeObject(Constants.ROOT);
		} else {
			visitTree(Constants.DEFAULT_NODE);
			oos.writeObject(Constants.DEFAULT_NODE);
		}

		oos.flush();
	}

	private void visitTree(DefaultNode node) {
		// EntranceNode instances skip setCounters, but their children are still visited, and each
		// child is cast to DefaultNode.
		if (!(node instanceof EntranceNode)) {
			node.setCounters();
		}

		for (Node n : node.getChildList()) {
			DefaultNode dn = (DefaultNode) n;
			visitTree(dn);
		}
	}

}
