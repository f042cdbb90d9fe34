package com.taobao.csp.sentinel.slots.block.flow;

/**
 * Flow monitoring runtime statistics unit.
 */
public class TokensPerWindow {

    /**
     *时间窗口内请求数之和
     */
    public long sum = 0L;
    /**
     *上个时间窗口
     */
    public long lastSeconds = 0L;
}
