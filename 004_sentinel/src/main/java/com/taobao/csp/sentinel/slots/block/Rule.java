package com.taobao.csp.sentinel.slots.block;

import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;

/**
 * 规范规则类的行为。
 */
public interface Rule {
    /**
     * 规则校验行为。
     * 若超过了阈值，返回false，否则返回true。
     * 
     * @param context 当前调用上下文环境
     * @param node 创建的DefaultNode
     * @param count 此次调用的token数
     * @param args 参数（若存在）
     * @return 通过校验返回true，否则返回false
     */
    boolean passCheck(Context context, DefaultNode node, int count, Object... args);
}
