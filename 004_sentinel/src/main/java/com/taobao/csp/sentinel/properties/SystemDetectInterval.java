/*
 * Holds one integer setting per app, defaulting to 10. It is read from the Diamond config client
 * under the app name plus the detect-interval suffix. The number arrives inside the same JSON
 * envelope as the rule tables, with DATA as its text.
 */
package com.taobao.csp.sentinel.properties;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.slots.block.RuleConstant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemDetectInterval extends DiamondProperty<Integer>{
	
	/**
	 * VERSION of the last push whose DATA was non-blank; it is null before then.
	 */
	Long timeStamp;
	 
    static Map<String,SystemDetectInterval> intervalMaps = new ConcurrentHashMap<String,SystemDetectInterval>();
    
	/**
	 * Private, so instances come only through getInstance and are always initialised.
	 */
	private SystemDetectInterval(String app) {
		super(app + RuleConstant.SYSTEM_DETECT_INTERVAL,10);
	}

    public static SystemDetectInterval getInstance(String app) {
        SystemDetectInterval property = intervalMaps.get(app);
        if(property == null){
            synchronized (SystemDetectInterval.class) {
                property = intervalMaps.get(app);
                if (property == null) {
                    property = new SystemDetectInterval(app);
                    property.init();
                    intervalMaps.put(app, property);
                }
            }
        }
        return property;
    }

	@Override
	protected Integer parseDiamondConfiguration(String conf, Integer oldValue) {		
        // Blank input or blank DATA keeps oldValue, so an empty push leaves the previous interval,
        // e.g. 10, in place.
        if(conf != null && !StringUtils.isBlank(conf)){
            JSONObject jsonObject = JSONObject.parseObject(conf);            
            String ruleConf = jsonObject.getObject(RuleConstant.DATA, String.class);
            if(ruleConf != null && !StringUtils.isBlank(ruleConf)){
                timeStamp = jsonObject.getLong(RuleConstant.VERSION);
                
                // DATA text "30" gives 30. Text that cannot become an Integer throws, and the base
                // class logs it and keeps the old interval.
                return JSONArray.parseObject(ruleConf,Integer.class);
            }
        }
		return oldValue;
	}

}
