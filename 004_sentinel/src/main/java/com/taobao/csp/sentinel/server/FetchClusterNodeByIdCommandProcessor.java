/*
 * Looks up one cluster node by the id parameter and writes it to the output as a Java serialized
 * object, after refreshing it with setCounters.
 */
package com.taobao.csp.sentinel.server;

import com.taobao.csp.courier.Request;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;

import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FetchClusterNodeByIdCommandProcessor extends AbstractSentinelCommand {

    public static final FetchClusterNodeByIdCommandProcessor DEFAULT = new FetchClusterNodeByIdCommandProcessor();

    @Override
    public void executeCommand(OutputStream out, Request request) throws Exception {
        String id = request.getParameter("id");

        ObjectOutputStream oos = new ObjectOutputStream(out);

        ClusterNode node = ClusterBuilderSlot.getClusterNode(id);

        // A missing id or unknown resource gives a null node, so the lookup is guarded before
        // setCounters.
        if (node != null) {
            node.setCounters();
        }

        // When nothing matched, a serialized null is written, so the reader receives null rather
        // than an error.
        oos.writeObject(node);
        oos.flush();
    }

}
