/*
 * Callback invoked for a blocked provider call, given the proxy, method and arguments.
 */
package com.taobao.csp.sentinel.slots.block.callbacks;

import java.lang.reflect.Method;

/**
 * HSFProvider阻塞的回调接口，需要用户实现。
 * 对于HTTP协议，参见{@link UrlBlock}。
 */
public interface HsfProviderBlock {

    Object blocked(Object proxy, Method method, Object[] args) throws Exception;
}
