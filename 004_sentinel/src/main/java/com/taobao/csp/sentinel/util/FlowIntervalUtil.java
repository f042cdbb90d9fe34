/*
 * Keeps the flow statistics interval in a volatile static that a FlowIntervalProperty for this
 * application can change. The static block sets the default, looks up the property by app name and
 * registers the nested listener, whose callbacks write INTERVAL directly. Failures while
 * registering are logged and leave the default in place.
 */
package com.taobao.csp.sentinel.util;

import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.properties.FlowIntervalProperty;
import com.taobao.csp.sentinel.properties.PropertyListener;
import com.taobao.csp.sentinel.slots.clusterbuilder.ClusterBuilderSlot;

import org.apache.commons.lang.StringUtils;

public class FlowIntervalUtil {

    public static FlowIntervalProperty flowIntervalProperty;
    
    /**
     * Defaults to 2 and is raised to 4 when the app name is blank.
     */
    public volatile static int INTERVAL = 2;
    
    /**
     * Initialized before the static block runs, because static initializers run in source order,
     * so registerListener never receives null.
     */
    static FlowIntervalPropertyListener listener = new FlowIntervalPropertyListener();

    static {
        String appName = AppNameUtils.getAppName();
        if (StringUtils.isBlank(appName)) {
            INTERVAL = 4;
        }
        try {
        	flowIntervalProperty = FlowIntervalProperty.getInstance(appName);
        	flowIntervalProperty.registerListener(appName, listener);
        }catch (Throwable e) {
            RecordLog.info(e.getMessage(), e);
        }
        
        RecordLog.info("init interval value:" + INTERVAL);
    }

    static class FlowIntervalPropertyListener implements PropertyListener<Integer> {

		@Override
		public void configSourceLoaded(Integer value) {
			FlowIntervalUtil.INTERVAL = value;
			RecordLog.info("init flow interval: " + INTERVAL);
		}

		/**
		 * Besides storing the new value, resets the rolling counter of every cluster node held by
		 * ClusterBuilderSlot, so counts restart under the new interval.
		 */
		@Override
		public void updateSource(Integer value) {
			INTERVAL = value;
			for(ClusterNode node : ClusterBuilderSlot.getClusterNodeMap().values()) {
				node.resetRollingCounter();
			}
			RecordLog.info("receive flow interval change: " + INTERVAL);
		}

		@Override
		public void clear(Integer value) {
			INTERVAL = value;
			RecordLog.info("clear flow interval: " + value);
		}
    }
}
