/*
 * Holds one JSON object per rule id, fetched from the Diamond config client under the hot-item
 * prefix plus that id. getInstance keeps one initialised instance per id. Each push replaces the
 * value with the DATA object inside the pushed envelope.
 */
package com.taobao.csp.sentinel.properties;

import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.slots.block.RuleConstant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HotItemsProperty extends DiamondProperty<JSONObject>{
	
	/**
	 * Starts at 0 and takes the envelope's VERSION on every non-blank push; if that field is
	 * missing it becomes null.
	 */
	Long timeStamp = 0L;

    static Map<String,HotItemsProperty> ruleMap = new ConcurrentHashMap<String,HotItemsProperty>();
    
    protected HotItemsProperty(String ruleId) {
		super(RuleConstant.HOTITEM_PREFIX + ruleId, new JSONObject());
	}

    public static HotItemsProperty getInstance(String ruleId) {
        HotItemsProperty property = ruleMap.get(ruleId);
        if(property == null){
            synchronized (HotItemsProperty.class) {
                property = ruleMap.get(ruleId);
                if (property == null) {
                    property = new HotItemsProperty(ruleId);
                    property.init();
                    ruleMap.put(ruleId, property);
                }
            }
        }
        return property;
    }

	@Override
	protected JSONObject parseDiamondConfiguration(String conf, JSONObject oldValue) {
        // Unlike the list properties, DATA here is read as an object, with no separate blank
        // check. An envelope without DATA yields null, which replaces the old object. Text that is
        // not JSON throws, and the base class logs it and keeps the old value.
        if(conf != null && !StringUtils.isBlank(conf)){
            JSONObject jsonObject = JSONObject.parseObject(conf);            
            
            timeStamp = jsonObject.getLong(RuleConstant.VERSION);
        	
        	return jsonObject.getJSONObject(RuleConstant.DATA);
        }
		return oldValue;
	}

}
