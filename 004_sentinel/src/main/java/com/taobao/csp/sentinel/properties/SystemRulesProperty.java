/*
 * Holds one system-rule list per app from the Diamond config client, under the app name plus the
 * system suffix. The list starts empty. Unlike the other rule properties, the rules are not
 * grouped by identity, limit_app is not defaulted, and no version is recorded. Each push with
 * non-blank DATA replaces the whole list.
 */
package com.taobao.csp.sentinel.properties;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.csp.sentinel.slots.system.SystemRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemRulesProperty extends DiamondProperty<List<SystemRule>>{
	static Map<String,SystemRulesProperty> ruleMap = new ConcurrentHashMap<String,SystemRulesProperty>();
	
	
	/**
	 * Private, so the only way in is getInstance, which also runs init.
	 */
	private SystemRulesProperty(String app) {
		super(app + RuleConstant.SYSTEM_SUFFIX, new ArrayList<SystemRule>());
	}

	 public static SystemRulesProperty getInstance(String app) {
	        SystemRulesProperty property = ruleMap.get(app);
	        if(property == null){
	            synchronized (SystemRulesProperty.class) {
	                property = ruleMap.get(app);
	                if (property == null) {
	                    property = new SystemRulesProperty(app);
	                    property.init();
	                    ruleMap.put(app, property);
	                }
	            }
	        }
	        return property;
	    }

	@Override
	protected List<SystemRule> parseDiamondConfiguration(String conf, List<SystemRule> oldValue) {
        // A blank push or blank DATA keeps the current list. DATA "[]" replaces it with an empty
        // list. Rules arrive in the order given in DATA and are used as parsed.
        if(conf != null && !StringUtils.isBlank(conf)){
            JSONObject jsonObject = JSONObject.parseObject(conf);            
            String ruleConf = jsonObject.getObject(RuleConstant.DATA, String.class);
            if(ruleConf != null && !StringUtils.isBlank(ruleConf)){
                return JSONArray.parseArray(ruleConf, SystemRule.class);
            }
        }
		return oldValue;
	}

}
