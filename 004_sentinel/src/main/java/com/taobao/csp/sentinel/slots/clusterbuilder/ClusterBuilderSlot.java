/*
 * Attaches one shared ClusterNode to every DefaultNode passing through a slot instance, and
 * records that node in a static, process-wide map. The first entry creates the node under a global
 * lock. It publishes the node by replacing the whole map, so the static lookups can read the map
 * without locking. exit only forwards.
 */
package com.taobao.csp.sentinel.slots.clusterbuilder;

import com.taobao.csp.sentinel.Env;
import com.taobao.csp.sentinel.NodeType;
import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.slotchain.AbstractChainProcessorSlot;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slotchain.StringResourceWraper;

import java.util.HashMap;

public class ClusterBuilderSlot extends AbstractChainProcessorSlot<DefaultNode> {

    /**
     * Copy-on-write map that is not changed after it is published: writers build a new map under
     * the lock and swap the volatile reference, so readers see either the old or the new complete
     * map.
     */
    private static volatile HashMap<ResourceWraper, ClusterNode> clusterNodeMap = new HashMap<ResourceWraper, ClusterNode>();
    private static Object lock = new Object();
    /**
     * Held per slot instance, not statically: each instance builds its ClusterNode once and reuses
     * it for every later entry.
     */
    private volatile ClusterNode clusterNode = null;

    /**
     * 为同一资源构建一个ClusterNode.
     */
    @Override
    public void entry(Context context, ResourceWraper resourceWraper, DefaultNode node, int count, Object... args)
            throws Throwable {
        if (clusterNode == null) {

            synchronized (lock) {

                // The second check inside the lock stops two threads that both saw null from each
                // building a node and inserting it.
                if (clusterNode == null) {
                    // 只有双重锁检验了之后,才会创建.
                    clusterNode = Env.nodeBuilder.buildClusterNode();
                    //浅copy后再put.
                    HashMap<ResourceWraper, ClusterNode> newMap = new HashMap<ResourceWraper, ClusterNode>();
                    newMap.putAll(clusterNodeMap);
                    // Keyed by the id of the node seen on the first entry; later entries reuse
                    // clusterNode without touching the map.
                    newMap.put(node.getId(), clusterNode);

                    clusterNodeMap = newMap;
                }
            }
        }

        //将管理同一个resource所有节点的ClusterNode关联到当前节点
        node.setClusterNode(clusterNode);

        fireEntry(context, resourceWraper, node, count, args);
    }

    @Override
    public void exit(Context context, ResourceWraper resourceWraper, int count, Object... args) {
        fireExit(context, resourceWraper, count, args);

    }

    /**
     * Finds an entry only when a StringResourceWraper built from id and type equals a stored key.
     */
    public static ClusterNode getClusterNode(String id, String type) {
        return clusterNodeMap.get(new StringResourceWraper(id, type));
    }

    public static ClusterNode getClusterNode(String id) {
        ClusterNode clusterNode = null;
        // Tries each NodeType in declaration order and returns the first match, or null when no
        // type matches.
        for (NodeType nodeType : NodeType.values()) {
            clusterNode = clusterNodeMap.get(new StringResourceWraper(id, nodeType.name()));
            if (clusterNode != null) {
                break;
            }
        }
        return clusterNode;
    }

    public static HashMap<ResourceWraper, ClusterNode> getClusterNodeMap() {
        return clusterNodeMap;
    }

}
