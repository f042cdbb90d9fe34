package com.taobao.csp.sentinel.lrumap;

/**
 * Common {@link Weigher} implementations.
 */
public final class Weighers {

    private static final Weigher<Object> SINGLETON = new Weigher<Object>() {
        @Override
        public int weightOf(Object value) {
            return 1;
        }
    };

    private Weighers() {
    }

    /**
     * Every value weighs 1, so the map's capacity is a plain entry count.
     */
    @SuppressWarnings("unchecked")
    public static <V> Weigher<V> singleton() {
        return (Weigher<V>) SINGLETON;
    }
}
