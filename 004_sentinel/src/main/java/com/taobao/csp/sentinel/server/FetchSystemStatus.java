/*
 * Gathers the current system load, swap ratio and free memory from SentinelSystemRuleManager. It
 * adds the entry node's request, pass and block rates, average response time and thread count,
 * then prints them all as one JSON object.
 */
package com.taobao.csp.sentinel.server;

import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.courier.ICommandProcessor;
import com.taobao.csp.courier.Request;
import com.taobao.csp.sentinel.Constants;
import com.taobao.csp.sentinel.slots.system.SentinelSystemRuleManager;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class FetchSystemStatus extends AbstractSentinelCommand {

    public static final ICommandProcessor DEFAULT = new FetchSystemStatus();

    private FetchSystemStatus() {

    }

    @Override
    public void executeCommand(OutputStream out, Request request) throws Exception {

        double currentSystemLoad = SentinelSystemRuleManager.getCurrentSystemAvgLoad();
        double currentSwapRatio = SentinelSystemRuleManager.getcurrentSystemSwap();
        long freeMemory = SentinelSystemRuleManager.getCurrentFreeMemory();

        Map<String, Object> systemStatus = new HashMap<String, Object>();

        // The keys are short codes, and a client must read them back by the same names: for
        // example "A" holds the load, "S" the swap ratio and "M" the free memory.
        systemStatus.put("A", currentSystemLoad);
        systemStatus.put("S", currentSwapRatio);
        systemStatus.put("M", freeMemory);

        // These rates come from Constants.ENTRY_NODE, not from any single resource node.
        systemStatus.put("rqps", Constants.ENTRY_NODE.passReqQps());
        systemStatus.put("qps", Constants.ENTRY_NODE.passQps());
        systemStatus.put("b", Constants.ENTRY_NODE.blockedQps());
        systemStatus.put("r", Constants.ENTRY_NODE.avgRt());
        systemStatus.put("t", Constants.ENTRY_NODE.curThreadNum());

        PrintWriter pw = new PrintWriter(out);
        pw.println(JSONObject.toJSONString(systemStatus));
        pw.flush();
    }


}
