/*
 * Keeps a process-wide on/off flag, true by default, that is loaded once when the class
 * initializes and then updated whenever the Diamond config entry named after the application plus
 * "-token" changes. Each received value is parsed as a JSON boolean, and null or unparsable input
 * leaves the flag as it was.
 */
package com.taobao.csp.sentinel.util;

import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;

public class TokenOpenUtil {
    /**
     * Volatile so that readers on other threads see writes made by the config listener.
     */
    public static volatile boolean isOpen = true;
    public static final String TOKEN_SUFFIX = "-token";

    static {
        init();
    }

    protected static void parseConfigValue(String conf) {
        try{
            RecordLog.info("receive token open:" + conf);
            if (conf == null) {
                return;
            }
            // For example, "false" becomes Boolean.FALSE and sets the flag to false; a parse error
            // is caught and logged below.
            Boolean value = JSONObject.parseObject(conf,Boolean.class);
            if(value!=null){
                isOpen = value;
            }
            RecordLog.info("current token open value is:" + conf);
        }catch (Throwable e){
            RecordLog.info(e.getMessage(),e);
        }
    }

    static void init(){
        ManagerListener listener = new ManagerListenerAdapter() {

            public void receiveConfigInfo(String conf) {
                parseConfigValue(conf);
            }

        };
        try {
            String dataId = AppNameUtils.getAppName() + TOKEN_SUFFIX;
            String conf = Diamond.getConfig(dataId, RuleConstant.DIAMOND_GROUP, 5000L);
            // If getConfig throws, the listener is never registered and the flag keeps its
            // default.
            Diamond.addListener(dataId, RuleConstant.DIAMOND_GROUP, listener);
            parseConfigValue(conf);
        }
        catch (Exception e) {
            RecordLog.info(e.getMessage(),e);
        }


    }

}
