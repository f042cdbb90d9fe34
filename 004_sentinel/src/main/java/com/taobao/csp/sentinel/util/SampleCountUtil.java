/*
 * Holds a sample count that a Diamond entry named after the application can change at runtime.
 * Class loading runs init, which fetches the current value with a 5000 ms timeout, registers a
 * listener for later pushes and passes each value through parseConfigValue.
 */
package com.taobao.csp.sentinel.util;

import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;

public class SampleCountUtil {

    public volatile static int sampleCount = 10;
    
    public final static String SAMPLE_SUFFIX = "-samplecount";
    
    static {
    	init();
    }
    
    /**
     * Parses conf as a JSON integer and keeps the old count when the result is null. After any
     * non-null conf that parses, every cluster node's rolling counter is reset, even if the count
     * did not change. Throwables are logged and swallowed.
     */
    protected static void parseConfigValue(String conf) {
        try {
            RecordLog.info("receive sample count:" + conf);
            if (conf == null) {
                return;
            }
            Integer value = JSONObject.parseObject(conf, Integer.class);
            if(value != null) {
            	sampleCount = value.intValue();
            }
            RecordLog.info("current sample count is:" + sampleCount);
            for(ClusterNode node : ClusterBuilderSlot.getClusterNodeMap().values()) {
   				node.resetRollingCounter();
			}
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
        	String dataId = AppNameUtils.getAppName() + SAMPLE_SUFFIX;
        	String conf = Diamond.getConfig(dataId, RuleConstant.DIAMOND_GROUP, 5000);
        	Diamond.addListener(dataId, RuleConstant.DIAMOND_GROUP, listener);
        	parseConfigValue(conf); 	
        } catch (Exception e) {
            RecordLog.info(e.getMessage(), e);
        }
    }
}
