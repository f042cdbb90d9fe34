package com.taobao.csp.sentinel.node;

import com.taobao.csp.sentinel.slotchain.ResourceWraper;

import java.util.HashSet;
import java.util.Set;

/**
 * Statistics of one resource within one place of the tree (a context's entrance node or the node of the
 * calling resource). Its children are the resources called inside it; its cluster node holds the
 * resource's statistics over all contexts.
 */
public class DefaultNode extends StatisticNode {

    private static final long serialVersionUID = 1L;

    private final ResourceWraper id;

    /** Copy-on-write: replaced whole on each add, so readers need no lock. */
    private volatile HashSet<Node> childList = new HashSet<Node>();

    private ClusterNode clusterNode;

    public DefaultNode(ResourceWraper id, ClusterNode clusterNode) {
        this.id = id;
        this.clusterNode = clusterNode;
    }

    public ResourceWraper getId() {
        return id;
    }

    public ClusterNode getClusterNode() {
        return clusterNode;
    }

    public void setClusterNode(ClusterNode clusterNode) {
        this.clusterNode = clusterNode;
    }

    public synchronized void addChild(Node node) {
        if (node == null || childList.contains(node)) {
            return;
        }
        HashSet<Node> newSet = new HashSet<Node>(childList.size() + 1);
        newSet.addAll(childList);
        newSet.add(node);
        childList = newSet;
    }

    public Set<Node> getChildList() {
        return childList;
    }
}
