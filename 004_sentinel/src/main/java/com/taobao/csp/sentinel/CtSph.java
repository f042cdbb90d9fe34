/*
 * A call first gets its context, then its resource's slot chain, and only then its Entry, which
 * links itself as the context's current entry. Next it finds or builds its DefaultNode and runs
 * the chain. A BlockException counts the block, exits the entry and is rethrown. Any other failure
 * of the chain is logged, and the call is counted as passed. The overloads all end in
 * entry(ResourceWraper, int, Object...), filling in count 1, no arguments or type CUSTOM.
 */
package com.taobao.csp.sentinel;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.node.Node;
import com.taobao.csp.sentinel.slotchain.MethodResourceWrapper;
import com.taobao.csp.sentinel.slotchain.ProcessorSlot;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slotchain.StringResourceWraper;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.util.SentinelUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * The Sph of {@link Env}. A call with no context enters the default context. The call's DefaultNode is the
 * child of the parent entry's node (or of the context's entrance node) for its resource, built on first use;
 * each resource has its own slot chain from {@link Env#slotsChainbuilder}. A passed call is counted as pass
 * and thread into its nodes, its arguments into the cluster node's per-value statistics; a blocked one as
 * block, and its exit counts the response time.
 * With {@link Constants#ON} false calls pass unchecked and uncounted.
 */
public class CtSph implements Sph {

    public static final String DEFAULT_CONTEXT_NAME = "default_context_name";

    /** Above this many resources, new resources pass unchecked. */
    public static final int MAX_SLOT_CHAIN_SIZE = 6000;

    /**
     * Copy-on-write: readers use the current map with no lock, while writers under LOCK copy it,
     * add one chain and swap the volatile reference, so a reader never sees a HashMap halfway
     * through a put.
     */
    private static volatile HashMap<ResourceWraper, ProcessorSlot<Object>> chainMap = new HashMap<ResourceWraper, ProcessorSlot<Object>>();
    private static final Object LOCK = new Object();

    @Override
    public Entry entry(ResourceWraper resourceWraper, int count, Object... args) throws BlockException {
        Context context = ContextUtil.getContext();
        if (context == null) {
            // A default context entered here is exited by Entry.exit when its outermost entry
            // exits.
            context = InternalContextUtil.enterDefault();
        }
        // The chain is null when the switch is off, when the context has no entrance node or when
        // the resource cap is reached; the Entry is still made so its exit keeps the context's
        // entry stack paired.
        ProcessorSlot<Object> chain = Constants.ON && context.getEntranceNode() != null ? lookProcessChain(resourceWraper) : null;
        Entry e = new Entry(resourceWraper, chain, context);
        // With no chain the entry gets no node and no counts, and its exit only restores the
        // parent entry.
        if (chain == null) {
            return e;
        }
        e.setCurNode(findNode(context, e, resourceWraper));
        try {
            chain.entry(context, resourceWraper, e.getCurNode(), count, args);
        } catch (BlockException e1) {
            // The entry has not been marked passed, so exit skips the response-time and thread
            // counts but still runs the chain's exits and gives the context back to the parent.
            e.block(count);
            e.exit(count, args);
            throw e1;
        } catch (Throwable e2) {
            // Swallowed: execution falls through, and the call is counted as passed.
            RecordLog.info("sentinel unexpected exception", e2);
        }
        e.pass(count);
        // Argument statistics are recorded only when the node has a cluster node.
        if (e.getCurNode().getClusterNode() != null) {
            e.getCurNode().getClusterNode().addPassParam(count, args);
        }
        return e;
    }

    private DefaultNode findNode(Context context, Entry entry, ResourceWraper resourceWraper) {
        // Nesting under the parent entry's node gives the same resource a separate node under each
        // caller.
        DefaultNode parent = entry.getParent() != null && entry.getParent().getCurNode() != null ? entry.getParent().getCurNode()
            : context.getEntranceNode();
        DefaultNode node = childOf(parent, resourceWraper);
        if (node != null) {
            return node;
        }
        // Locking on the parent and searching again means two racing threads add only one child
        // for a resource.
        synchronized (parent) {
            node = childOf(parent, resourceWraper);
            if (node == null) {
                node = Env.nodeBuilder.buildTreeNode(resourceWraper, null);
                parent.addChild(node);
            }
            return node;
        }
    }

    private static DefaultNode childOf(DefaultNode parent, ResourceWraper resourceWraper) {
        for (Node child : parent.getChildList()) {
            // A child matches when its id equals the wrapper, so equal wrappers share one node.
            if (child instanceof DefaultNode && resourceWraper.equals(((DefaultNode) child).getId())) {
                return (DefaultNode) child;
            }
        }
        return null;
    }

    private ProcessorSlot<Object> lookProcessChain(ResourceWraper resourceWraper) {
        ProcessorSlot<Object> chain = chainMap.get(resourceWraper);
        if (chain == null) {
            synchronized (LOCK) {
                chain = chainMap.get(resourceWraper);
                if (chain == null) {
                    // At 6000 chains a new resource gets null and is not cached, so each of its
                    // later calls passes unchecked and takes LOCK again.
                    if (chainMap.size() >= MAX_SLOT_CHAIN_SIZE) {
                        return null;
                    }
                    chain = Env.slotsChainbuilder.build();
                    HashMap<ResourceWraper, ProcessorSlot<Object>> newMap = new HashMap<ResourceWraper, ProcessorSlot<Object>>(chainMap);
                    newMap.put(resourceWraper, chain);
                    chainMap = newMap;
                }
            }
        }
        return chain;
    }

    @Override
    public Entry entry(Method method, NodeType type, int count, Object... args) throws BlockException {
        return entry(new MethodResourceWrapper(method, type.name()), count, args);
    }

    @Override
    public Entry entry(String resource, NodeType type, int count, Object... args) throws BlockException {
        return entry(new StringResourceWraper(resource, type.name()), count, args);
    }

    /**
     * Overloads with no count use 1; those with no arguments pass an empty array.
     */
    @Override
    public Entry entry(Method method, NodeType type, int count) throws BlockException {
        return entry(method, type, count, new Object[0]);
    }

    @Override
    public Entry entry(String resource, NodeType type, int count) throws BlockException {
        return entry(resource, type, count, new Object[0]);
    }

    @Override
    public Entry entry(Method method, NodeType type, Object... args) throws BlockException {
        return entry(method, type, 1, args);
    }

    @Override
    public Entry entry(String resource, NodeType type, Object... args) throws BlockException {
        return entry(resource, type, 1, args);
    }

    @Override
    public Entry entry(ResourceWraper resource, Object... args) throws BlockException {
        return entry(resource, 1, args);
    }

    @Override
    public Entry entry(Method method, NodeType type) throws BlockException {
        return entry(method, type, 1, new Object[0]);
    }

    @Override
    public Entry entry(String resource, NodeType type) throws BlockException {
        return entry(resource, type, 1, new Object[0]);
    }

    @Override
    public Entry entry(ResourceWraper resource) throws BlockException {
        return entry(resource, 1, new Object[0]);
    }

    /**
     * A resource given with no type is of type CUSTOM.
     */
    @Override
    public Entry entry(String resource) throws BlockException {
        return entry(resource, NodeType.CUSTOM, 1, new Object[0]);
    }

    @Override
    public Entry entry(Method method) throws BlockException {
        return entry(method, NodeType.CUSTOM, 1, new Object[0]);
    }

    /** Enters the reserved default context, which ContextUtil's public methods refuse. */
    private static final class InternalContextUtil extends ContextUtil {
        static Context enterDefault() {
            return trueEnter(DEFAULT_CONTEXT_NAME, "", null, NodeType.CUSTOM.name(), SentinelUtil.ip);
        }
    }
}
