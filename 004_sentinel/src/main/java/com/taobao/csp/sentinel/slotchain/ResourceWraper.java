package com.taobao.csp.sentinel.slotchain;

import com.taobao.csp.sentinel.util.SentinelStringUtil;

import java.io.Serializable;

/**
 * A guarded resource: its name, the name shown to people and its type (a NodeType name). Two resources are
 * equal when their names and types are.
 */
public abstract class ResourceWraper implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract String getName();

    public abstract String getShowName();

    public abstract String getType();

    @Override
    public int hashCode() {
        String name = getName();
        String type = getType();
        return (name == null ? 0 : name.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResourceWraper)) {
            return false;
        }
        ResourceWraper other = (ResourceWraper) obj;
        return SentinelStringUtil.equals(getName(), other.getName()) && SentinelStringUtil.equals(getType(), other.getType());
    }

    @Override
    public String toString() {
        return getType() + ":" + getName();
    }
}
