/*
 * Read side of a config-backed value, with a per-app change subscription.
 */
package com.taobao.csp.sentinel.properties;

/**
 * 
 属性的接口
 * 
 */
public interface SentinelProperty<T> {

    T get();

    void registerListener(String app,PropertyListener<T> listener);

}
