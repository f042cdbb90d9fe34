/*
 * Holds one degrade-rule table per app, read from the Diamond config client under the app name
 * plus the degrade suffix. The table is a map from rule identity to the rules sharing it.
 * getInstance creates and initialises each app's instance once. Every later push goes through
 * parseDiamondConfiguration and loadDegradeConf to produce a replacement map.
 */
package com.taobao.csp.sentinel.properties;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.csp.sentinel.slots.block.degrade.DegrateRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DegradeRulesProperty extends DiamondProperty<Map<String, List<DegrateRule>>>{
    /**
     * Static per-app cache, so every caller naming the same app shares one subscription and one
     * value.
     */
    static Map<String,DegradeRulesProperty> ruleMap = new ConcurrentHashMap<String,DegradeRulesProperty>();
    
    Long timeStamp;
    
	protected DegradeRulesProperty(String app) {
		super(app + RuleConstant.DEGRADE_SUFFIX,new ConcurrentHashMap<String, List<DegrateRule>>());
	}

    public static DegradeRulesProperty getInstance(String app) {
        DegradeRulesProperty property = ruleMap.get(app);
        if(property == null){
            // Re-reading under the class lock stops two threads racing to create the same app's
            // instance. init finishes before the put, so others never get an unloaded one.
            synchronized (DegradeRulesProperty.class) {
                property = ruleMap.get(app);
                if (property == null) {
                    property = new DegradeRulesProperty(app);
                    property.init();
                    ruleMap.put(app, property);
                }
            }
        }
        return property;
    }

	@Override
	protected Map<String, List<DegrateRule>> parseDiamondConfiguration(String conf,Map<String, List<DegrateRule>> oldValue) {
        // Blank input or blank DATA keeps oldValue and leaves timeStamp untouched. Any JSON error
        // propagates to the base class, which logs it and also keeps the old value.
        if(conf != null && !StringUtils.isBlank(conf)){
            JSONObject jsonObject = JSONObject.parseObject(conf);            
            String ruleConf = jsonObject.getObject(RuleConstant.DATA, String.class);
            if(ruleConf != null && !StringUtils.isBlank(ruleConf)){
                timeStamp = jsonObject.getLong(RuleConstant.VERSION);
                
                List<DegrateRule> rules = JSONArray.parseArray(ruleConf, DegrateRule.class);
                return loadDegradeConf(rules);
            }
        }
		return oldValue;
	}
	
	/**
	 * Returns a new map rather than editing the old one, so a reader always holds a complete
	 * table. For rules d1(x), d2(x) the result is {x:[d1,d2]}. A rule whose limit_app is blank
	 * gets "default" written into it.
	 */
	private Map<String, List<DegrateRule>> loadDegradeConf(List<DegrateRule> list){
        
        Map<String, List<DegrateRule>> newRuleMap = new ConcurrentHashMap<String, List<DegrateRule>>();
        for(DegrateRule rule : list){  
            if(StringUtils.isBlank(rule.getLimit_app())){
                rule.setLimit_app("default");
            }            
            
            String identity = rule.getIdentity();
            List<DegrateRule> ruleM = newRuleMap.get(identity);
            if(ruleM == null){
                ruleM = new ArrayList<DegrateRule>();
                newRuleMap.put(identity, ruleM);
            }
            
            ruleM.add(rule);

        }
        
        return newRuleMap;
	}


}
