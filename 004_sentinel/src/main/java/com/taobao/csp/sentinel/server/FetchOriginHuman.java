/*
 * Text command that takes a resource name, looks up the resource's cluster node and prints one
 * fixed-width row per calling origin from the per-origin statistics. A missing id or an unknown
 * resource each gives a one-line message and returns early. Output goes through a PrintWriter over
 * the given stream, flushed before each return; the stream itself is not closed.
 */
package com.taobao.csp.sentinel.server;

import com.taobao.csp.courier.Request;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.node.StatisticNode;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

/**
 * "origin?id=&lt;resource&gt;": the figures of each calling origin of the resource, one line each.
 */
public class FetchOriginHuman extends AbstractSentinelCommand {

    public static final FetchOriginHuman DEFAULT = new FetchOriginHuman();

    /**
     * Twelve left-aligned columns padded to fixed widths; a value longer than its width pushes the
     * rest of that row to the right.
     */
    private static final String FORMAT = "%-4s%-30s%-10s%-11s%-10s%-11s%-9s%-6s%-10s%-11s%-9s%-11s";

    private FetchOriginHuman() {
    }

    @Override
    public void executeCommand(OutputStream out, Request request) throws Exception {
        PrintWriter pw = new PrintWriter(out);
        String id = request.getParameter("id");
        if (StringUtils.isEmpty(id)) {
            pw.println("parameter id is needed");
            pw.flush();
            return;
        }
        ClusterNode clusterNode = ClusterBuilderSlot.getClusterNode(id);
        if (clusterNode == null) {
            pw.println("no resource " + id);
            pw.flush();
            return;
        }
        pw.println("id: " + id);
        pw.println(String.format(FORMAT, "idx", "origin", "threadNum", "passReqQps", "passedQps", "blockedQps", "totalQps",
            "aRt", "1m-passed", "1m-blocked", "1m-total", "exeptionQps"));
        int i = 0;
        for (Map.Entry<String, StatisticNode> e : clusterNode.getOriginCountMap().entrySet()) {
            StatisticNode node = e.getValue();
            // The one-minute passed column is derived as totalRequest minus blockedRequest: 120
            // total with 20 blocked prints 100.
            pw.println(String.format(FORMAT, ++i, e.getKey(), node.curThreadNum(), node.passReqQps(), node.passQps(),
                node.blockedQps(), node.totalQps(), node.avgRt(), node.totalRequest() - node.blockedRequest(),
                node.blockedRequest(), node.totalRequest(), node.exceptionQps()));
        }
        pw.flush();
    }
}
