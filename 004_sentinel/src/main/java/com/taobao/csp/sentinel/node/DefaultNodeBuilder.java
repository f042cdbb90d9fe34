/*
 * Default NodeBuilder: binds a plain DefaultNode to the given cluster node, and creates a new
 * empty ClusterNode on each call.
 */
package com.taobao.csp.sentinel.node;

import com.taobao.csp.sentinel.slotchain.ResourceWraper;

public class DefaultNodeBuilder implements NodeBuilder {

    @Override
    public DefaultNode buildTreeNode(ResourceWraper id, ClusterNode clusterNode) {
        return new DefaultNode(id, clusterNode);
    }

    @Override
    public ClusterNode buildClusterNode() {
        return new ClusterNode();
    }
}
