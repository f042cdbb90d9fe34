package com.taobao.csp.sentinel.lrumap;

import com.taobao.csp.sentinel.annotation.ThreadSafe;

/**
 * An listener to notify the internal evicted cache entry from cache.
 *
 */
@ThreadSafe
public interface EvictionListener<K, V> {

    /**
     * When the map capacity is full, and a new cache should be put, so we remove the eldest one.
     * However, the cache may not have been expired yet.
     *
     * @param key the cache key about to evicted
     * @param value the cache value about to evicted
     */
    void onEviction(K key, V value);

}
