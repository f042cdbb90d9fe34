package com.taobao.csp.sentinel.lrumap;

import com.taobao.csp.sentinel.annotation.ThreadSafe;

/**
 * Weight implementation.
 *
 *
 */
@ThreadSafe
public interface Weigher<V> {

    /**
     * Returns weight. For any value, this method must always return the same weight, or LRUMap may
     * not work properly.
     *
     * @param value the value to weigh
     * @return weight
     */
    int weightOf(V value);
}
