package com.taobao.csp.sentinel.lrumap;

import com.taobao.csp.sentinel.annotation.ThreadSafe;

/**
 * used to calculate the weight of a cache entry with specific key and value.
 *
 * Generally, it's related with the memory or heap size occupied by the entry.
 *
 * <p>Further more, we can make customized implementation in different scenarios, for example,
 * one of the implementation is aware of the Java object size:</p>
 * <pre>
 *  class CacheEntry {
 *      byte[] key;
 *      byte[] value;
 *  }
 *
 *  final EntryWeigher<Object, Object> entryWeigher = new EntryWeigher<Object, Object>() {
 *      &#064;Override
 *      public int weightOf(CacheEntry k, CacheEntry v) {
 *          int sizeK = 0;
 *          if (k != null) {
 *              // SizeOf.sizeOf(k) estimate the heap size (in bytes) of the object in heap.
 *              sizeK = SizeOf.sizeOf(k.key) + SizeOf.sizeOf(k.value);
 *          }
 *          int sizeV = 0;
 *          if (v != null) {
 *              sizeV = SizeOf.sizeOf(v.key) + SizeOf.sizeOf(v.value);
 *          }
 *
 *          return sizeK + sizeV;
 *      }
 *  };
 * </pre>
 *
 * <p><code>EntryWeigher</code> also can be used to calculate the capacity of a cache,
 * then the weight of each entry equals <code>1</code>.</p>
 *
 *
 * @param <K> the type of keys
 * @param <V> the type of values
 */
@ThreadSafe
public interface EntryWeigher<K, V> {

    /**
     * Return the weight of the specified entry. If like to use default weight
     * implementation, return <code>1</code>.
     *
     * @return the weight of the key-value entry which must be non-negative integer
     */
    int weightOf(K key, V value);

}
