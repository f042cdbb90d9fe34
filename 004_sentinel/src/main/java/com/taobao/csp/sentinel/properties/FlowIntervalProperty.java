/*
 * Holds one integer setting per app, read from the Diamond config client as plain numeric text
 * rather than a JSON envelope. It defaults to 2, and getInstance caches one initialised instance
 * per app.
 */
package com.taobao.csp.sentinel.properties;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.slots.block.RuleConstant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public class FlowIntervalProperty extends DiamondProperty<Integer> {
	
	static Map<String,FlowIntervalProperty> intervalMap = new ConcurrentHashMap<String,FlowIntervalProperty>();
	
	
    public static FlowIntervalProperty getInstance(String app) {
        FlowIntervalProperty property = intervalMap.get(app);
        if(property == null){
            synchronized (FlowIntervalProperty.class) {
                property = intervalMap.get(app);
                if (property == null) {
                    property = new FlowIntervalProperty(app);
                    property.init();
                    intervalMap.put(app, property);
                }
            }
        }
        return property;
    }

    
	/**
	 * Public, unlike the other properties: building one directly bypasses the cache, and nothing
	 * loads until init is called.
	 */
	public FlowIntervalProperty(String app) {
		super(app + RuleConstant.FLOW_INTERVAL,2);
	}

	@Override
	protected Integer parseDiamondConfiguration(String conf, Integer oldValue) {
		try {
			// Unlike the rule properties, blank input falls back to 2 rather than oldValue. So a
			// pushed empty entry resets a configured value, e.g. 5 becomes 2.
			if(conf == null || StringUtils.isBlank(conf)){
     			RecordLog.info("flow interval is blank!");
    			return 2;
    		}
            
			// Surrounding whitespace is dropped, so " 7\n" gives 7. Text such as "7.5" or "abc"
			// throws, is caught below and gives 2.
			return Integer.parseInt(conf.trim());
		} catch (Exception e) {
			RecordLog.info("flow interval exception",e);
			// 解析失败，返回默认值2
			return 2;
		}
	}


}
