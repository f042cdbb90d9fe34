/*
 * Binds one Context to each thread and maps each context name to a shared entrance node. The
 * public enter overloads reject the reserved default name and call trueEnter. trueEnter either
 * returns the thread's existing context unchanged or builds a new one around the named node,
 * creating that node under the root the first time the name is seen. The name map is
 * copy-on-write: reads use the current volatile snapshot without locking, while additions are made
 * under the lock into a fresh copy. exit clears the thread's binding only once its context has no
 * current entry.
 */
package com.taobao.csp.sentinel.context;

import com.taobao.csp.sentinel.Constants;
import com.taobao.csp.sentinel.CtSph;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.node.EntranceNode;
import com.taobao.csp.sentinel.slotchain.StringResourceWraper;
import com.taobao.csp.sentinel.util.SentinelUtil;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 使用ThreadLocal存储Context类型的数据。Context保存的是每个线程独有的信息
 */
public class ContextUtil {
    private static ThreadLocal<Context> contextHolder = new ThreadLocal<Context>();
    /**
     * Starts with the default name mapped to the default node and is replaced rather than changed
     * in place, so an unlocked reader always sees a complete map.
     */
    private static volatile HashMap<String, DefaultNode> contextNameNodeMap = new HashMap<String, DefaultNode>();
    private static volatile ReentrantLock lock = new ReentrantLock();
    /**
     * Shared placeholder that is never stored in the thread holder, so a thread that receives it
     * tries again on its next enter.
     */
    private final static Context NULL_CONTEXT = new NullContext();

    static {
        contextNameNodeMap.put(CtSph.DEFAULT_CONTEXT_NAME, Constants.DEFAULT_NODE);
    }

    private static Context enter(String name, String origin, Object creater, String resource, String ip) {
        if (CtSph.DEFAULT_CONTEXT_NAME.equals(name)) {
            throw new ContextNameDefineException("The default_context_name can't be permit to defined!");
        }
        return trueEnter(name, origin, creater, resource, ip);
    }

    protected static Context trueEnter(String name, String origin, Object creater, String type, String entryIp) {
        // If this thread already has a context, the name, origin and other arguments are ignored
        // and that context is returned.
        Context context = contextHolder.get();
        //初始Context
        if (context == null) {
            HashMap<String, DefaultNode> localCacheNameMap = contextNameNodeMap;
            DefaultNode node = localCacheNameMap.get(name);
            if (node==null) {//是否需要重新Build
                // Cap check on the unlocked snapshot. The default entry counts, and a new name is
                // still admitted at size 2000, so the map stops growing at 2001 entries.
                if (localCacheNameMap.size() > 2000) {
                    return NULL_CONTEXT;
                } else {
                    try {
                        lock.lock();
                        // Re-read under the lock because another thread may have added this name
                        // after the unlocked lookup.
                        node = contextNameNodeMap.get(name);
                        if (node==null) {
                            if (contextNameNodeMap.size() > 2000) {
                                return NULL_CONTEXT;
                            } else {
                                node = new EntranceNode(new StringResourceWraper(name, type), null);
                                // Add entrance node.
                                Constants.ROOT.addChild(node);

                                // copy-on-write，读取时无需加锁
                                HashMap<String, DefaultNode> newMap = new HashMap<String, DefaultNode>(contextNameNodeMap.size() + 1);
                                // Fill the copy first and swap the reference last, so readers
                                // never see a partly built map.
                                newMap.putAll(contextNameNodeMap);
                                newMap.put(name, node);
                                contextNameNodeMap = newMap;
                            }
                        }
                    } finally {
                        lock.unlock();
                    }
                }
            }
            context = new Context(node, name, creater, entryIp);
            context.setOrigin(origin);
            contextHolder.set(context);
        }

        return context;
    }

    /**
     * 进入上下文对象
     * @param contextName 上下文标识名
     * @return 上下文对象
     */
    public static Context enter(String contextName) {
        // contextName serves both as the context name and as the entrance resource argument, with
        // an empty origin.
        return enter(contextName, "", "CUSTOM", contextName, SentinelUtil.ip);
    }
    /**
     * 进入上下文对象
     * @param contextName 上下文标识名
     * @param origin 来源标识，主要用于集群统计
     * @return Context对象
     */
    public static Context enter(String contextName, String origin) {
        return enter(contextName, origin, null, "CUSTOM", SentinelUtil.ip);
    }

    /**
     * 进入上下文对象
     * @param name 上下文标识名
     * @param origin 来源标识，主要用于集群统计
     * @param entranceNameAsId 入口标识
     * @param entryIp 调用端ip
     * @return Context对象
     */
    public static Context enter(String name, String origin, String entranceNameAsId, String entryIp) {
        return enter(name, origin, null, entranceNameAsId, entryIp);
    }
    public static void exit() {
        Context context = contextHolder.get();
        // Keeps the binding while an entry is still open on this context, so calling exit before
        // that entry completes has no effect.
        if (context != null && context.getCurEntry() == null) {
            contextHolder.set(null);
        }
    }

    public static Context getContext() {
        return contextHolder.get();
    }
}
