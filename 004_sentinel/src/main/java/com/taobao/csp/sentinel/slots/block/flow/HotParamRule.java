package com.taobao.csp.sentinel.slots.block.flow;

import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.slots.block.AbstractRule;

/**
 * Hot-parameter rule of a resource: a call is blocked once the value of argument paramIdx has
 * passed count times within the last second. type names the parameter's type in the hot-param
 * log. limit_app "default" applies to every caller, any other value to that origin only.
 */
public class HotParamRule extends AbstractRule {

    private int paramIdx;
    private String type;
    private double count;

    public int getParamIdx() {
        return paramIdx;
    }

    public void setParamIdx(int paramIdx) {
        this.paramIdx = paramIdx;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    @Override
    public boolean passCheck(Context context, DefaultNode node, int acquireCount, Object... args) {
        if (!super.passGroupCheck()) {
            return true;
        }
        String limitApp = getLimit_app();
        if (!FlowRule.DEFAULT.equals(limitApp) && (limitApp == null || !limitApp.equals(context.getOrigin()))) {
            return true;
        }
        // A call without the indexed argument, or with a null value there, is not counted.
        if (args == null || paramIdx < 0 || paramIdx >= args.length || args[paramIdx] == null) {
            return true;
        }
        ClusterNode clusterNode = node.getClusterNode();
        return clusterNode == null || clusterNode.getParamCount(paramIdx, args[paramIdx]) + acquireCount <= count;
    }
}
