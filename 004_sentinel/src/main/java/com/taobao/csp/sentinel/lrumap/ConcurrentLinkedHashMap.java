package com.taobao.csp.sentinel.lrumap;

import com.taobao.csp.sentinel.annotation.ThreadSafe;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map bounded by the summed weight of its entries. When a put takes the weight past the
 * capacity, the least recently used entries are evicted until it fits again. One lock guards an
 * access-ordered map; {@link #entrySet()} returns a snapshot.
 */
@ThreadSafe
public final class ConcurrentLinkedHashMap<K, V> extends AbstractMap<K, V> {

    private final long capacity;
    private final Weigher<? super V> weigher;
    private final LinkedHashMap<K, V> data = new LinkedHashMap<K, V>(16, 0.75f, true);
    private long weightedSize;

    private ConcurrentLinkedHashMap(Builder<K, V> builder) {
        this.capacity = builder.capacity;
        this.weigher = builder.weigher;
    }

    @Override
    public synchronized V get(Object key) {
        return data.get(key);
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return data.containsKey(key);
    }

    @Override
    public synchronized V put(K key, V value) {
        V old = data.put(key, value);
        weightedSize += weigher.weightOf(value) - (old == null ? 0 : weigher.weightOf(old));
        Iterator<V> eldest = data.values().iterator();
        while (weightedSize > capacity && eldest.hasNext()) {
            weightedSize -= weigher.weightOf(eldest.next());
            eldest.remove();
        }
        return old;
    }

    @Override
    public synchronized V remove(Object key) {
        V old = data.remove(key);
        if (old != null) {
            weightedSize -= weigher.weightOf(old);
        }
        return old;
    }

    @Override
    public synchronized void clear() {
        data.clear();
        weightedSize = 0;
    }

    @Override
    public synchronized int size() {
        return data.size();
    }

    @Override
    public synchronized Set<Map.Entry<K, V>> entrySet() {
        return Collections.unmodifiableMap(new LinkedHashMap<K, V>(data)).entrySet();
    }

    /**
     * Builds a map of the given capacity; values weigh 1 unless a weigher is set.
     */
    public static final class Builder<K, V> {
        private long capacity;
        private Weigher<? super V> weigher = Weighers.singleton();

        public Builder<K, V> maximumWeightedCapacity(long capacity) {
            this.capacity = capacity;
            return this;
        }

        public Builder<K, V> weigher(Weigher<? super V> weigher) {
            this.weigher = weigher;
            return this;
        }

        public ConcurrentLinkedHashMap<K, V> build() {
            return new ConcurrentLinkedHashMap<K, V>(this);
        }
    }
}
