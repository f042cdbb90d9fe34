package com.taobao.csp.sentinel.node;

import com.taobao.csp.sentinel.slotchain.ResourceWraper;

/**
 * Builds the nodes of the tree and the cluster nodes.
 */
public interface NodeBuilder {

    DefaultNode buildTreeNode(ResourceWraper id, ClusterNode clusterNode);

    ClusterNode buildClusterNode();
}
