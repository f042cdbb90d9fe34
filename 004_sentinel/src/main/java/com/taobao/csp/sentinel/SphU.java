/*
 * Exception-throwing facade over Env.sph: every overload forwards to it and returns the Entry,
 * letting BlockException reach the caller when entry is refused. Overloads differ only in which
 * defaults they fill in: a count of 1, NodeType.CUSTOM when no type is given, and an empty args
 * array.
 */
package com.taobao.csp.sentinel;

import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slots.block.BlockException;

import java.lang.reflect.Method;

/**
 * Sentinel Protection Helper / Slot Protection Helper
 *
 */
public class SphU {

    /**
     * All Method overloads funnel here, so this is the one place a Method reaches Env.sph.
     */
    public static Entry acquireTokens(Method method, NodeType type, int count, Object... args) throws BlockException {
        return Env.sph.entry(method, type, count, args);
    }

    public static Entry entry(Method method, NodeType type, Object... args) throws BlockException {
        return acquireTokens(method, type, 1, args);
    }

    public static Entry entry(Method method, Object... args) throws BlockException {
        return acquireTokens(method, NodeType.CUSTOM, 1, args);
    }

    public static Entry acquireTokens(Method method, int count, Object... args) throws BlockException {
        return acquireTokens(method, NodeType.CUSTOM, count, args);
    }

    public static Entry acquireTokens(Method method, int count) throws BlockException {
        // Passes an explicit empty array, so the args reaching Env.sph are empty rather than null.
        return acquireTokens(method, count, new Object[0]);
    }

    public static Entry entry(Method method) throws BlockException {
        return acquireTokens(method, 1);
    }

    /**
     * All String overloads end here; for example entry("res") goes through acquireTokens("res",
     * 1), then acquireTokens("res", 1, empty array), then this method with NodeType.CUSTOM.
     */
    public static Entry acquireTokens(String name, NodeType type, int count, Object... args) throws BlockException {
        return Env.sph.entry(name, type, count, args);
    }

    public static Entry entry(String name, NodeType type, Object... args) throws BlockException {
        return acquireTokens(name, type, 1, args);
    }

    public static Entry acquireTokens(String name, int count, Object... args) throws BlockException {
        return acquireTokens(name, NodeType.CUSTOM, count, args);
    }

    public static Entry entry(String name, Object... args) throws BlockException {
        return acquireTokens(name, 1, args);
    }

    public static Entry acquireTokens(String name, int count) throws BlockException {
        return acquireTokens(name, count, new Object[0]);
    }

    public static Entry entry(String name) throws BlockException {
        return acquireTokens(name, 1);
    }

    public static Entry acquireTokens(ResourceWraper resourceWraper, int count, Object... args) throws BlockException {
        return Env.sph.entry(resourceWraper, count, args);
    }

    public static Entry entry(ResourceWraper resourceWraper, Object... args) throws BlockException {
        return acquireTokens(resourceWraper, 1, args);
    }

    public static Entry acquireTokens(ResourceWraper resourceWraper, int count) throws BlockException {
        return acquireTokens(resourceWraper, count, new Object[0]);
    }

    /**
     * Calls the three-argument form directly with count 1 and empty args, skipping the
     * two-argument overload.
     */
    public static Entry entry(ResourceWraper resourceWraper) throws BlockException {
        return acquireTokens(resourceWraper, 1, new Object[0]);
    }
}
