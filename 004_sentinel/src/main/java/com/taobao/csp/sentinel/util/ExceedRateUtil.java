/*
 * Holds a process-wide exceed rate that a Diamond config entry keyed by the application name can
 * change at runtime. Loading the class runs init once, which registers a listener and fetches the
 * current value. The first value and every later push both go through parseConfigValue, which
 * writes the volatile field that readers poll.
 */
package com.taobao.csp.sentinel.util;

import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;

public class ExceedRateUtil {

    /**
     * Starts at 1 and keeps its last good value whenever a pushed config is null, parses to null
     * or fails to parse.
     */
    public volatile static double exceedRate = 1;

    public final static String RATE_SUFFIX = "-exceedrate";

    static {
        init();
    }

    /**
     * Parses conf as a JSON number, so "0.8" sets the rate to 0.8; any throwable is logged and
     * swallowed, so no exception escapes to the caller.
     */
    protected static void parseConfigValue(String conf) {
        try {
            RecordLog.info("receive exceed count:" + conf);
            if (conf == null) {
                return;
            }
            Double value = JSONObject.parseObject(conf, Double.class);
            if (value != null) {
                exceedRate = value.doubleValue();
            }
            RecordLog.info("current exced rate is:" + exceedRate);
        } catch (Throwable e) {
            RecordLog.info(e.getMessage(), e);
        }
    }

    static void init() {
        ManagerListener listener = new ManagerListenerAdapter() {

            @Override
            public void receiveConfigInfo(String conf) {
                parseConfigValue(conf);
            }
        };
        try {
            // For an app named "demo" the data id is "demo-exceedrate"; an exception from either
            // Diamond call is only logged and the rate keeps its current value.
            String dataId = AppNameUtils.getAppName() + RATE_SUFFIX;
            // Registered before the first fetch, so a failed fetch still gets later pushes.
            Diamond.addListener(dataId, RuleConstant.DIAMOND_GROUP, listener);
            String conf = Diamond.getConfig(dataId, RuleConstant.DIAMOND_GROUP, 5000);
            parseConfigValue(conf);
        } catch (Exception e) {
            RecordLog.info(e.getMessage(), e);
        }
    }
}
