/*
 * Splits the param parameter on commas into a node name, a parameter index and a count. It then
 * looks up that cluster node and prints the map returned by getTopParamCount as one line of JSON.
 */
package com.taobao.csp.sentinel.server;

import com.taobao.csp.courier.Request;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;
import com.taobao.tair.json.JSONObject;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

public class FetchHotParamHuman extends AbstractSentinelCommand {

	public static final FetchHotParamHuman DEFAULT = new FetchHotParamHuman();

	private FetchHotParamHuman() {
	}

	@Override
	public void executeCommand(OutputStream out, Request request) throws Exception {
		PrintWriter pw = new PrintWriter(out);
		String paramsInRequest = request.getParameter("param");
		String[] params = paramsInRequest == null ? new String[0] : paramsInRequest.split(",");

		// Fewer than three parts, an empty name or index, or an unknown node all return without
		// writing anything.
		if (params.length < 3) {
			return;
		}
		String cnode = params[0];
		if (StringUtils.isEmpty(cnode)) {
			return;
		}
		String indexParam = params[1];
		if (StringUtils.isEmpty(indexParam)) {
			return;
		}
		// A non-numeric index or count makes Integer.valueOf throw NumberFormatException out of
		// the command.
		Integer index = Integer.valueOf(indexParam);

		String number = params[2];

		ClusterNode node = ClusterBuilderSlot.getClusterNode(cnode);
		if (node == null) {
			return;
		}
		Map<Object, Double> nodes = node.getTopParamCount(index, Integer.valueOf(number));
		pw.println(JSONObject.toJSONString(nodes));
		pw.flush();
	}
}
