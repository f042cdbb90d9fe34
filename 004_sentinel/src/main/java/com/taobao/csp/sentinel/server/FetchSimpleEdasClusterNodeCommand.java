/*
 * Snapshots every cluster node held in ClusterBuilderSlot's map and writes the whole list as one
 * JSON array. Request parameters are not read.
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

public class FetchSimpleEdasClusterNodeCommand extends AbstractSentinelCommand {

	public static final FetchSimpleEdasClusterNodeCommand DEFAULT = new FetchSimpleEdasClusterNodeCommand();
	
	@Override
	public void executeCommand(OutputStream out, Request request)
			throws Exception {
        PrintWriter pw = new PrintWriter(out);
        List<ClusterNodeSnapShot> arrays = new ArrayList<ClusterNodeSnapShot>();
        for(ResourceWraper key : ClusterBuilderSlot.getClusterNodeMap().keySet()){
        	// The map is read again for each key, and a key whose value is null at lookup time is
        	// skipped rather than serialized.
        	ClusterNode node = ClusterBuilderSlot.getClusterNodeMap().get(key);
        	if(node != null){
        		// Each snapshot takes the resource name and type from the key and the figures from
        		// the node.
        		arrays.add(ClusterNodeSnapShot.fromClusterNode(key.getName(), node, key.getType()));
        	}
        }
        pw.write(JSONArray.toJSONString(arrays));
        pw.flush();
	}

}
