package com.taobao.csp.sentinel.properties;

/**
 * 监听SentinelProperty值的变化
 *
 * @param <T>
 */
public interface PropertyListener<T> {

    /**
     * 初始化。第一次配置加载
     * @param value
     */
    void configSourceLoaded(T value);

    /**
     * 当属性值发生更新
     */
    void updateSource(T value);
    
    /**
     * DiamondProperty never calls this; its clear() only drops the listeners.
     */
    void clear(T value);
}
