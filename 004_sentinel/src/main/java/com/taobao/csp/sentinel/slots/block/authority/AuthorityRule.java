package com.taobao.csp.sentinel.slots.block.authority;

import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.slots.block.AbstractRule;
import com.taobao.csp.sentinel.slots.block.RuleConstant;

/**
 * A white list (strategy {@link RuleConstant#WHILE}) or black list ({@link RuleConstant#BLACK}) of origins
 * for a resource; limit_app holds the origins, separated by commas. Calls without an origin pass.
 */
public class AuthorityRule extends AbstractRule {

    private int strategy = RuleConstant.WHILE;

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    @Override
    public boolean passCheck(Context context, DefaultNode node, int count, Object... args) {
        if (!passGroupCheck()) {
            return true;
        }
        String origin = context.getOrigin();
        if (origin == null || origin.length() == 0 || getLimit_app() == null) {
            return true;
        }
        boolean listed = false;
        for (String app : getLimit_app().split(",")) {
            if (origin.equals(app.trim())) {
                listed = true;
                break;
            }
        }
        return strategy == RuleConstant.BLACK ? !listed : listed;
    }
}
