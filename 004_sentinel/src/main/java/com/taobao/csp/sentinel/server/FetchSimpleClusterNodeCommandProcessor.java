/*
 * Builds a JSON array of ClusterNodeSnapShot entries, one for each resource in the cluster node
 * map that has seen requests, and writes it as text.
 */
package com.taobao.csp.sentinel.server;

import com.alibaba.fastjson.JSONArray;
import com.taobao.csp.courier.Request;
import com.taobao.csp.sentinel.ClusterNodeSnapShot;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class FetchSimpleClusterNodeCommandProcessor extends AbstractSentinelCommand {

    public static final FetchSimpleClusterNodeCommandProcessor DEFAULT = new FetchSimpleClusterNodeCommandProcessor();

    @Override
    public void executeCommand(OutputStream out, Request request) throws Exception {
        PrintWriter pw = new PrintWriter(out);

        List<ClusterNodeSnapShot> arrays = new ArrayList<ClusterNodeSnapShot>();

        for (ResourceWraper key : ClusterBuilderSlot.getClusterNodeMap().keySet()) {
            // Each key is looked up again in the map, and a key whose value is null is skipped.
            ClusterNode node = ClusterBuilderSlot.getClusterNodeMap().get(key);
            if (node == null) {
                continue;
            }
            // Resources whose totalRequest is zero are left out, so when no resource has requests
            // the output is "[]".
            if (node.totalRequest() > 0) {
                arrays.add(ClusterNodeSnapShot.fromClusterNode(key.getName(), node));
            }
        }

        pw.write(JSONArray.toJSONString(arrays));
        pw.flush();
    }

}
