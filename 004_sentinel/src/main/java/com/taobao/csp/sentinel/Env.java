/*
 * Holds process-wide defaults for building slot chains, building nodes and entering resources, in
 * static volatile fields that can be swapped at runtime.
 */
package com.taobao.csp.sentinel;

import com.taobao.csp.sentinel.node.DefaultNodeBuilder;
import com.taobao.csp.sentinel.node.NodeBuilder;
import com.taobao.csp.sentinel.server.ServerCommandCenter;
import com.taobao.csp.sentinel.slots.DefaultSlotsChainBuilder;
import com.taobao.csp.sentinel.slots.SlotsChainBuilder;

/**
 * init environments
 *
 */
public class Env {

    public static volatile SlotsChainBuilder slotsChainbuilder = new DefaultSlotsChainBuilder();

    public static volatile NodeBuilder nodeBuilder = new DefaultNodeBuilder();

    public static volatile Sph sph = new CtSph();

    static {
        // Runs once, when the class is first initialized, for example on the first read of Env.sph
        // by SphU or SphO.
        ServerCommandCenter.init();
    }
}
