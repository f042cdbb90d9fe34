/*
 * Serializes the whole cluster node map from ClusterBuilderSlot onto the output stream, after
 * calling setCounters on every node in it.
 */
package com.taobao.csp.sentinel.server;

import com.taobao.csp.courier.Request;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;

import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FetchClusterNodeCommandProcessor extends AbstractSentinelCommand {

	public static final FetchClusterNodeCommandProcessor DEFAULT = new FetchClusterNodeCommandProcessor();

	@SuppressWarnings("unchecked")
	@Override
	public void executeCommand(OutputStream out, Request request)
			throws Exception {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		// Counters are set on each node first, so the nodes written by the following writeObject
		// carry them.
		for (ClusterNode node : ClusterBuilderSlot.getClusterNodeMap().values()) {
			node.setCounters();
		}
		// The map is fetched again here, so it is written as it stands at this moment.
		oos.writeObject(ClusterBuilderSlot.getClusterNodeMap());
		oos.flush();
	}

}
