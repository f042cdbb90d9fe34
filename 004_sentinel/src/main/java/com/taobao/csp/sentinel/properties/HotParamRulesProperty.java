/*
 * Keeps one hot-parameter rule table per app from the Diamond config client, keyed by rule
 * identity. getInstance builds and initialises each app's instance once. parseDiamondConfiguration
 * unwraps each push's envelope, and loadHotParamConf groups its rule array into the map that
 * becomes the new value.
 */
package com.taobao.csp.sentinel.properties;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.csp.sentinel.slots.block.flow.HotParamRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HotParamRulesProperty extends DiamondProperty<Map<String, List<HotParamRule>>>{
    /**
     * Shared across all apps; each key holds the single instance whose dataId is that app plus the
     * hot-param suffix.
     */
    static Map<String,HotParamRulesProperty> ruleMap = new ConcurrentHashMap<String,HotParamRulesProperty>();
    
	/**
	 * Starts at 0 rather than null and is overwritten only when a push carries non-blank DATA.
	 */
	Long timeStamp = 0L;
	
	protected HotParamRulesProperty(String app) {
		super(app + RuleConstant.HOTPARAM_SUFFIX,new ConcurrentHashMap<String, List<HotParamRule>>());
	}

    public static HotParamRulesProperty getInstance(String app) {
        HotParamRulesProperty property = ruleMap.get(app);
        if(property == null){
            synchronized (HotParamRulesProperty.class) {
                property = ruleMap.get(app);
                if (property == null) {
                    property = new HotParamRulesProperty(app);
                    property.init();
                    ruleMap.put(app, property);
                }
            }
        }
        return property;
    }

	@Override
	protected Map<String, List<HotParamRule>> parseDiamondConfiguration(String conf,Map<String, List<HotParamRule>> oldValue) {
        // Blank text or blank DATA returns oldValue, so the previous table stays. Any parse
        // failure propagates to the caller in the base class.
        if(conf != null && !StringUtils.isBlank(conf)){
            JSONObject jsonObject = JSONObject.parseObject(conf);            
            String ruleConf = jsonObject.getObject(RuleConstant.DATA, String.class);
            if(ruleConf != null && !StringUtils.isBlank(ruleConf)){
                timeStamp = jsonObject.getLong(RuleConstant.VERSION);
                
                List<HotParamRule> rules = JSONArray.parseArray(ruleConf, HotParamRule.class);
                return loadHotParamConf(rules);
            }
        }
		return oldValue;
	}
	
	/**
	 * Builds a separate map each call, so the published value is never changed in place. For
	 * h1(p), h2(q), h3(p) the result is {p:[h1,h3], q:[h2]}, with blank limit_app on any rule
	 * rewritten to "default".
	 */
	private Map<String, List<HotParamRule>> loadHotParamConf(List<HotParamRule> list){
        
        Map<String, List<HotParamRule>> newRuleMap = new ConcurrentHashMap<String, List<HotParamRule>>();
        for(HotParamRule rule : list){  
            if(StringUtils.isBlank(rule.getLimit_app())){
                rule.setLimit_app("default");
            }            
            
            String identity = rule.getIdentity();
            List<HotParamRule> ruleM = newRuleMap.get(identity);
            if(ruleM == null){
                ruleM = new ArrayList<HotParamRule>();
                newRuleMap.put(identity, ruleM);
            }
            
            ruleM.add(rule);

        }
        
        return newRuleMap;
	}

}
