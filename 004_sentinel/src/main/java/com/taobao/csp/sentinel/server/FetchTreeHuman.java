/*
 * Text command that walks the node tree depth first, starting at either the root or the default
 * context's entrance node, and prints one numbered, indented line per node. visit recurses into
 * each child that is a DefaultNode and shares one counter, so numbering runs on across the whole
 * walk.
 */
package com.taobao.csp.sentinel.server;

import com.taobao.csp.courier.Request;
import com.taobao.csp.sentinel.Constants;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.node.Node;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * "tree": the node tree, one indented line per node with its figures; "tree?type=root" starts at the root
 * instead of the default context's entrance node.
 */
public class FetchTreeHuman extends AbstractSentinelCommand {

    public static final FetchTreeHuman DEFAULT = new FetchTreeHuman();

    private FetchTreeHuman() {
    }

    @Override
    public void executeCommand(OutputStream out, Request request) throws Exception {
        PrintWriter pw = new PrintWriter(out);
        DefaultNode start = "root".equals(request.getParameter("type")) ? Constants.ROOT : Constants.DEFAULT_NODE;
        pw.println("idx id thread pass blocked success total aRt 1m-pass 1m-block 1m-all exception");
        // A one-element array lets every recursive call increment the same running index; a plain
        // int would be copied into each call.
        visit(pw, start, 0, new int[] {0});
        pw.flush();
    }

    private void visit(PrintWriter pw, DefaultNode node, int level, int[] idx) {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < level; i++) {
            indent.append("  ");
        }
        // Indent is two spaces per level. pq is passReqQps and sq is passQps, and 1mp is total
        // requests minus blocked ones.
        pw.println(String.format("%d %s-%s(t:%d pq:%s bq:%s sq:%s tq:%s rt:%s 1mp:%d 1mb:%d 1mt:%d eq:%s)", ++idx[0], indent,
            node.getId().getShowName(), node.curThreadNum(), node.passReqQps(), node.blockedQps(), node.passQps(),
            node.totalQps(), node.avgRt(), node.totalRequest() - node.blockedRequest(), node.blockedRequest(),
            node.totalRequest(), node.exceptionQps()));
        for (Node child : node.getChildList()) {
            if (child instanceof DefaultNode) {
                visit(pw, (DefaultNode) child, level + 1, idx);
            }
        }
    }
}
