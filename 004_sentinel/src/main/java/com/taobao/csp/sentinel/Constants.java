package com.taobao.csp.sentinel;

import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.node.EntranceNode;
import com.taobao.csp.sentinel.slotchain.StringResourceWraper;

/**
 * The roots of the node tree, the node of all inbound traffic and the global switch.
 */
public class Constants {

    /** Root of the tree; every context's entrance node is its child. */
    public final static DefaultNode ROOT = new EntranceNode(new StringResourceWraper("machine-root", NodeType.CUSTOM.name()), null);

    /** Entrance node of the default context, entered when a call comes with no context. */
    public final static DefaultNode DEFAULT_NODE = new EntranceNode(new StringResourceWraper(CtSph.DEFAULT_CONTEXT_NAME, NodeType.CUSTOM.name()), null);

    /** Statistics of all inbound (CUSTOMIN, URL, HSFIN) calls. */
    public final static ClusterNode ENTRY_NODE = new ClusterNode();

    /** False turns every guard off: calls pass with no checks and no statistics. */
    public static volatile boolean ON = true;

    static {
        ROOT.addChild(DEFAULT_NODE);
    }
}
