/*
 * Proxy mode choices, matched by name case-insensitively in BeanTypeAutoProxyCreator.
 */
package com.taobao.csp.sentinel.entrypoint;

public enum ProxyTargetClassStrategy {
    /**配置项：默认（final类使用jdk代理，其余使用基于字节码的代理）*/
    DEFAULT,
    /**jdk代理*/
    PROXY,
    /**使用基于字节码的代理*/
    CGLIB;
}
