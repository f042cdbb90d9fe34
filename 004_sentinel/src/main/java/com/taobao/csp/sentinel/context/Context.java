package com.taobao.csp.sentinel.context;

import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.node.Node;

/**
 * The state of one thread's guarded calls: the context's name and entrance node, the caller's origin and
 * the current (innermost) entry.
 */
public class Context {

    private final String name;
    private final DefaultNode entranceNode;
    private final Object creater;
    private final String entryIp;
    private String origin = "";
    private Entry curEntry;

    public Context(DefaultNode entranceNode, String name, Object creater, String entryIp) {
        this.entranceNode = entranceNode;
        this.name = name;
        this.creater = creater;
        this.entryIp = entryIp;
    }

    public String getName() {
        return name;
    }

    public DefaultNode getEntranceNode() {
        return entranceNode;
    }

    public Object getCreater() {
        return creater;
    }

    public String getEntryIp() {
        return entryIp;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public Entry getCurEntry() {
        return curEntry;
    }

    public void setCurEntry(Entry curEntry) {
        this.curEntry = curEntry;
    }

    /** The current entry's statistics of the origin for its resource; null when there is no origin. */
    public Node getOriginNode() {
        return curEntry == null ? null : curEntry.getOriginNode();
    }
}
