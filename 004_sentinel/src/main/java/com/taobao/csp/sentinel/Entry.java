package com.taobao.csp.sentinel;

import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.node.Node;
import com.taobao.csp.sentinel.slotchain.ProcessorSlot;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;

/**
 * One guarded call. Created by {@link CtSph}, which makes it the context's current entry; exit() counts the
 * call's response time, runs the exits of the slot chain and gives the context back to the parent entry.
 * Entries must exit in the reverse order of their creation.
 */
public class Entry {

    private final long createTime = TimeUtil.currentTimeMillis();
    private final ResourceWraper resourceWraper;
    private final ProcessorSlot<Object> chain;
    private final Context context;
    private final Entry parent;
    private DefaultNode curNode;
    private Node originNode;
    private boolean passed;
    private boolean exited;

    /** A null chain makes an entry that is linked into the context but neither checked nor counted. */
    Entry(ResourceWraper resourceWraper, ProcessorSlot<Object> chain, Context context) {
        this.resourceWraper = resourceWraper;
        this.chain = chain;
        this.context = context;
        this.parent = context.getCurEntry();
        context.setCurEntry(this);
    }

    public void exit() {
        exit(1, new Object[0]);
    }

    public void exit(int count, Object... args) {
        if (exited) {
            return;
        }
        if (context.getCurEntry() != this) {
            throw new ErrorEntryFreeException("The order of entry exit can't be paired with the order of entry, current entry in context: "
                + (context.getCurEntry() == null ? null : context.getCurEntry().resourceWraper.getName()) + ", but expected: "
                + resourceWraper.getName());
        }
        exited = true;
        if (chain != null) {
            if (passed) {
                int rt = (int) (TimeUtil.currentTimeMillis() - createTime);
                for (Node node : countedNodes()) {
                    node.rt(rt, count);
                    node.decreaseThreadNum();
                }
            }
            chain.exit(context, resourceWraper, count, args);
        }
        context.setCurEntry(parent);
        if (parent == null && CtSph.DEFAULT_CONTEXT_NAME.equals(context.getName())) {
            ContextUtil.exit();
        }
    }

    /** Counts a passed call: its thread and its pass into every node of the call. */
    void pass(int count) {
        passed = true;
        for (Node node : countedNodes()) {
            node.increaseThreadNum();
            node.addPassRequest(count);
            node.increasePassRequest(count);
        }
    }

    /** Counts a blocked call into every node of the call. */
    void block(int count) {
        for (Node node : countedNodes()) {
            node.increaseBlockedQps(count);
            node.increaseBlockedRequest(count);
        }
    }

    void traceException(int count) {
        if (chain == null) {
            return;
        }
        for (Node node : countedNodes()) {
            node.increaseExceptionQps(count);
            node.increaseTotalException(count);
        }
    }

    /** The call's node, its resource's cluster node, its origin's node and, for inbound calls, the entry node. */
    private java.util.List<Node> countedNodes() {
        java.util.List<Node> nodes = new java.util.ArrayList<Node>(4);
        if (curNode != null) {
            nodes.add(curNode);
            if (curNode.getClusterNode() != null) {
                nodes.add(curNode.getClusterNode());
            }
        }
        if (getOriginNode() != null) {
            nodes.add(getOriginNode());
        }
        if (NodeType.isInbound(resourceWraper.getType())) {
            nodes.add(Constants.ENTRY_NODE);
        }
        return nodes;
    }

    /** The statistics of the context's origin for this resource; null when the context has no origin. */
    public Node getOriginNode() {
        if (originNode == null && curNode != null && curNode.getClusterNode() != null
            && context.getOrigin() != null && context.getOrigin().length() > 0) {
            originNode = curNode.getClusterNode().getOriginNode(context.getOrigin());
        }
        return originNode;
    }

    public DefaultNode getCurNode() {
        return curNode;
    }

    void setCurNode(DefaultNode curNode) {
        this.curNode = curNode;
    }

    public Entry getParent() {
        return parent;
    }

    public ResourceWraper getResourceWraper() {
        return resourceWraper;
    }

    public long getCreateTime() {
        return createTime;
    }
}
