package com.taobao.csp.sentinel.slots.block;

import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.util.MachineGroupUtil;

/**
 * A rule on one resource (identity) for a caller (limit_app), applying on the machines of its group, or on
 * every machine when it has none.
 */
public abstract class AbstractRule implements Rule {

    private String identity;
    private String limit_app;
    private String group;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getLimit_app() {
        return limit_app;
    }

    public void setLimit_app(String limit_app) {
        this.limit_app = limit_app;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /** Whether the rule applies on this machine. */
    public boolean passGroupCheck() {
        return StringUtils.isBlank(group) || MachineGroupUtil.passGroup(group);
    }
}
