/*
 * Prints a fixed-width text table of cluster nodes whose resource name contains the id parameter.
 * A first pass over the cluster node map finds the longest show name among up to 30 matches, to
 * size the name column. A second pass prints a header and then one row of counters per match.
 * Names longer than the column wrap onto continuation rows, and this pass also stops after 30
 * matches.
 */
package com.taobao.csp.sentinel.server;

import com.taobao.csp.courier.Request;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;
import com.taobao.csp.sentinel.util.SentinelRollingNumberEvent;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

public class FetchClusterNodeHuman extends AbstractSentinelCommand {

	public static final FetchClusterNodeHuman DEFAULT = new FetchClusterNodeHuman();
	/**
	 * Column layout for every row; the 80 in the second field is replaced at run time by the
	 * computed name width.
	 */
	private static final String format = "%-4s%-80s%-10s%-10s%-10s%-11s%-9s%-6s%-10s%-11s%-9s%-11s%-9s";
	private static final int MAX_LEN = 79;

	private FetchClusterNodeHuman() {
	}

	@Override
	public void executeCommand(OutputStream out, Request request)
			throws Exception {
		PrintWriter pw = new PrintWriter(out);
		String name = request.getParameter("id");

		// An empty or missing id writes nothing, not even the header.
		if (StringUtils.isEmpty(name)) {
			return;
		}

		int i = 0;
		int nameLength = 0;
		for (Map.Entry<ResourceWraper , ClusterNode> e : ClusterBuilderSlot.getClusterNodeMap().entrySet()) {
			//名字不一样则继续
			if (e.getKey().getName().indexOf(name) < 0) {
				continue;
			}
			int l = e.getKey().getShowName().length();
			if (l > nameLength) {
				nameLength = l;
			}
			if (++i == 30) {
				break;
			}
		}

		// Clamped to 79, so the name column is at most 80 characters, including one space of
		// padding.
		nameLength = nameLength > MAX_LEN ? MAX_LEN : nameLength;
		String lineFormat = format.replaceAll("80", String.valueOf((nameLength + 1)));

		i = 0;

		pw.println(String.format(lineFormat, "idx", "id", "threadNum", "passReqQps", "passedQps", "blockedQps",
				"totalQps", "aRt", "1m-passed", "1m-blocked", "1m-total",
				"exeptionQps", "stableQps"));
		for (Map.Entry<ResourceWraper , ClusterNode> e : ClusterBuilderSlot.getClusterNodeMap().entrySet()) {

			if (e.getKey().getName().indexOf(name) < 0) {
				continue;
			}

			ClusterNode node = e.getValue();
			String id = e.getKey().getShowName();
			// Counts the continuation rows for a long name: a 100-character name at width 79 gives
			// ceil(100/79) - 1 = 1 extra row.
			int extraLines = (int) Math.ceil((double) id.length() / nameLength) - 1;

			// When the name wraps, this first row shows only its first nameLength characters.
			pw.println(String.format(lineFormat, i + 1, extraLines == 0 ? id : id.substring(0, nameLength), node.curThreadNum(),
					node.passReqQps(),
					node.passQps(),
					node.blockedQps(),
					node.totalQps(),
					node.avgRt(),
					node.totalRequest() - node.blockedRequest(),
					node.blockedRequest(),
					node.totalRequest(),
					node.exceptionQps(),
					node.stableRequestSum(SentinelRollingNumberEvent.SUCCESS)));

			for (int j = 1; j <= extraLines; j++) {
				int start = nameLength * j;
				// The last piece runs to the end of the name; in the 100-character example it is
				// characters 79 to 100.
				int end = j == extraLines ? id.length() : (nameLength * (j + 1));
				// Continuation rows fill every column except the name with empty strings, so only
				// the wrapped name text shows.
				pw.println(String.format(lineFormat, "", id.substring(start, end), "",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						"",
						""));
			}


			if (++i == 30) {
				break;
			}
		}

		pw.flush();
	}
}
