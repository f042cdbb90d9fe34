/*
 * Keeps one flow-rule table per app from the Diamond config client, as a map from rule identity to
 * rules. Each push is unwrapped, sorted with FlowRuleComparator and rebuilt by loadFlowConf into a
 * new map. Rules that match a rule in the previous map get that old rule passed to
 * resetStoreTokens before the new map replaces the old.
 */
package com.taobao.csp.sentinel.properties;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.csp.sentinel.slots.block.flow.FlowRule;
import com.taobao.csp.sentinel.slots.block.flow.FlowRuleComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlowRulesProperty extends DiamondProperty<Map<String, List<FlowRule>>>{
	
    static Map<String,FlowRulesProperty> flowRulesMap = new ConcurrentHashMap<String,FlowRulesProperty>();
	
	/**
	 * VERSION of the last envelope with non-blank DATA; it is null before then.
	 */
	Long timeStamp;
	
	protected FlowRulesProperty(String app) {
		super(app + RuleConstant.FLOW_SUFFIX,new ConcurrentHashMap<String, List<FlowRule>>());
	}

	@Override
	protected Map<String, List<FlowRule>> parseDiamondConfiguration(String conf,Map<String, List<FlowRule>> oldValue) {
        if(conf != null && !StringUtils.isBlank(conf)){
            JSONObject jsonObject = JSONObject.parseObject(conf);            
            String ruleConf = jsonObject.getObject(RuleConstant.DATA, String.class);
            if(ruleConf != null && !StringUtils.isBlank(ruleConf)){
                timeStamp = jsonObject.getLong(RuleConstant.VERSION);
                
                List<FlowRule> rules = JSONArray.parseArray(ruleConf, FlowRule.class);
                // Sorting first means each per-identity list in the new map follows the
                // comparator's order, not the pushed order.
                Collections.sort(rules, new FlowRuleComparator());
                return loadFlowConf(rules,oldValue);
            }
        }
		// Blank input or blank DATA keeps the current map, so an empty push does not clear the
		// rules.
		return oldValue;
	}

    public static FlowRulesProperty getInstance(String app) {
        FlowRulesProperty property = flowRulesMap.get(app);
        if(property == null){
            synchronized (FlowRulesProperty.class) {
                property = flowRulesMap.get(app);
                if (property == null) {
                    property = new FlowRulesProperty(app);
                    property.init();
                    flowRulesMap.put(app, property);
                }
            }
        }
        return property;
    }

	/**
	 * oldValue must be non-null: the lookup below dereferences it for every rule, and the
	 * constructor's empty map meets this on first load. Given old {a:[x]} and new rules y(a),
	 * z(b), where y equals x, y gets resetStoreTokens(x) and the result is {a:[y], b:[z]}.
	 */
	public Map<String, List<FlowRule>> loadFlowConf(List<FlowRule> list, Map<String, List<FlowRule>> oldValue) {
        Map<String, List<FlowRule>> newRuleMap = new ConcurrentHashMap<String, List<FlowRule>>();
        for(FlowRule rule : list){  
            if(StringUtils.isBlank(rule.getLimit_app())){
                rule.setLimit_app(FlowRule.DEFAULT);
            }
            
            String identity = rule.getIdentity();
            
            // 获取相同identify的规则列表
            List<FlowRule> ruleM = newRuleMap.get(identity);
            
            // 获取相同identity的旧规则
            List<FlowRule> oldRuleList = oldValue.get(identity);
            
            // A null or empty old list for this identity means there is nothing to carry over, so
            // the search is skipped.
            if(oldRuleList != null && oldRuleList.isEmpty() == false){   
                
                // 找到旧规则列表中改规则的索引
                int index = oldRuleList.indexOf(rule);   
                
                if(index != -1){   
                    // 避免重置计数
                    rule.resetStoreTokens(oldRuleList.get(index));
                }                
            }
            
            if(ruleM == null){
                ruleM = new ArrayList<FlowRule>();
                newRuleMap.put(identity, ruleM);
            }
            
            ruleM.add(rule);
        }
        
        oldValue = newRuleMap;
        
        return newRuleMap;
	}

}
