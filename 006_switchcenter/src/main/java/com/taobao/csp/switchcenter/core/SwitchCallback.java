package com.taobao.csp.switchcenter.core;

/**
 * Named by @AppSwitch(callback = ...): created once at registration and called after each change of
 * the switch's value.
 */
public interface SwitchCallback {

    void callback(Object oldValue, Object newValue);
}
