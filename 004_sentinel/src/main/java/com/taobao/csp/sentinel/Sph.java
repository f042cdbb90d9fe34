/*
 * Declares the ways a resource can be entered: by reflected Method, by name with a NodeType, or by
 * ResourceWraper, each optionally with a count and extra args. Each returns an Entry on success
 * and throws BlockException when entry is refused; SphU and SphO reach it through Env.sph.
 */
package com.taobao.csp.sentinel;

import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slots.block.BlockException;

import java.lang.reflect.Method;

/**
 * Sentinel Protection Helper / Slot Protection Helper
 *
 */
public interface Sph {

    Entry entry(Method method, NodeType type, int count, Object... args) throws BlockException;

    Entry entry(String resource, NodeType type, int count, Object... args) throws BlockException;

    /**
     * The ResourceWraper forms take no NodeType, unlike the Method and String forms.
     */
    Entry entry(ResourceWraper resource, int count, Object... args) throws BlockException;

    Entry entry(Method method, NodeType type, int count) throws BlockException;

    Entry entry(String resource, NodeType type, int count) throws BlockException;

    Entry entry(Method method, NodeType type, Object... args) throws BlockException;

    Entry entry(String resource, NodeType type, Object... args) throws BlockException;

    Entry entry(ResourceWraper resource, Object... args) throws BlockException;

    Entry entry(Method method, NodeType type) throws BlockException;

    Entry entry(String resource, NodeType type) throws BlockException;

    Entry entry(ResourceWraper resource) throws BlockException;

    Entry entry(String resource) throws BlockException;

    Entry entry(Method method) throws BlockException;
}
