/*
 * Boolean facade over Env.sph: each entry or acquireTokens call tries to enter a resource and
 * reports true on success or false when blocked, without handing back the Entry. exit and
 * exitWithTokens then close whatever entry ContextUtil reports as current, so they must follow a
 * successful entry. Overloads fill in a count of 1, NodeType.CUSTOM and empty args where omitted.
 */
package com.taobao.csp.sentinel;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slots.block.BlockException;

import java.lang.reflect.Method;

/**
 * Simple Sentinel Protection Helper / Boolean
 *
 */
public class SphO {

    public static boolean entry(Method method, NodeType type, Object... args) {
        return acquireTokens(method, type, 1, args);
    }

    /**
     * @return return false when blocked ,otherwise return true,including error
     */
    public static boolean acquireTokens(Method method, NodeType type, int count,
                                        Object... args) {
        // Only BlockException yields false; any other Throwable from the chain is logged and
        // treated as a pass, so a failing check never stops the caller.
        try {
            Env.sph.entry(method, type, count, args);
            return true;
        } catch (BlockException e) {
            return false;
        } catch (Throwable e) {
            RecordLog.info("[sentinel] fatal error", e);
            return true;
        }
    }

    public static boolean entry(Method method) {
        // Passes no args, so the varargs parameter becomes an empty array.
        return acquireTokens(method, NodeType.CUSTOM, 1);
    }

    public static boolean entry(Method method, int count, Object... args) {
        return acquireTokens(method, NodeType.CUSTOM, count, args);
    }

    public static boolean entry(Method method, Object... args) {
        return acquireTokens(method, NodeType.CUSTOM, 1, args);
    }

    public static boolean entry(String name, NodeType type, Object... args) {
        return acquireTokens(name, type, 1, args);
    }

    public static boolean acquireTokens(String name, NodeType type,
                                        int count, Object... args) {
        try {
            // Same outcome rules as the Method form: true on success or on a non-block error,
            // false only on BlockException.
            Env.sph.entry(name, type, count, args);
            return true;
        } catch (BlockException e) {
            return false;
        } catch (Throwable e) {
            RecordLog.info("[sentinel] fatal error", e);
            return true;
        }
    }

    public static boolean entry(String name) {
        return acquireTokens(name, 1);
    }

    public static boolean acquireTokens(String name, int count) {
        return acquireTokens(name, NodeType.CUSTOM, count);
    }

    /**
     * Chosen over entry(String, Object...) when the second argument is a NodeType, so a NodeType
     * is never sent as an args element.
     */
    public static boolean entry(String name, NodeType nodeType) {
        return acquireTokens(name, nodeType, 1);
    }

    public static boolean entry(String name, Object... args) {
        return acquireTokens(name, NodeType.CUSTOM, 1, args);
    }

    public static boolean entry(ResourceWraper resourceWraper, Object... args) {
        return acquireTokens(resourceWraper, 1, args);
    }

    public static boolean acquireTokens(ResourceWraper resourceWraper, int count, Object... args) {
        try {
            // The wrapper alone identifies the resource here; no NodeType is passed.
            Env.sph.entry(resourceWraper, count, args);
            return true;
        } catch (BlockException e) {
            return false;
        } catch (Throwable e) {
            RecordLog.info("[sentinel] fatal error", e);
            return true;
        }
    }

    public static boolean entry(ResourceWraper resourceWraper) {
        return acquireTokens(resourceWraper, 1);
    }

    public static void exitWithTokens(int count, Object... args) {
        // Exits whichever entry the current context reports, passing count and args on to its
        // exit.
        ContextUtil.getContext().getCurEntry().exit(count, args);
    }

    public static void exitWithTokens(int count) {
        ContextUtil.getContext().getCurEntry().exit(count, new Object[0]);
    }

    public static void exit(Object... args) {
        exitWithTokens(1, args);
    }

    public static void exit() {
        exit(new Object[0]);
    }

}
