/*
 * Keeps one authority-rule table per app. The table is loaded from the Diamond config client under
 * the app name plus the authority suffix and is replaced on each push. getInstance builds and
 * initialises the instance once, and the inherited init and push listener then call
 * parseDiamondConfiguration. That method unwraps the JSON envelope and passes the rule array to
 * loadAuthorityConf, whose identity-to-rules map becomes the shared value.
 */
package com.taobao.csp.sentinel.properties;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.csp.sentinel.slots.block.authority.AuthorityRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AuthorityRulesProperty extends DiamondProperty<Map<String, List<AuthorityRule>>>{
	
    static Map<String,AuthorityRulesProperty> ruleMap = new ConcurrentHashMap<String,AuthorityRulesProperty>();
	
	/**
	 * VERSION from the last envelope whose DATA was non-blank; it stays null until such a push
	 * arrives.
	 */
	Long timeStamp;
	
	protected AuthorityRulesProperty(String app) {
		super(app + RuleConstant.AUTHORITY_SUFFIX,new ConcurrentHashMap<String, List<AuthorityRule>>());
	}

	@Override
	protected Map<String, List<AuthorityRule>> parseDiamondConfiguration(String conf,Map<String, List<AuthorityRule>> oldValue) {
        // A blank push or a blank DATA field returns oldValue, so the current rules stay. DATA
        // "[]" is not blank: it yields an empty map, which does replace them.
        if(conf != null && !StringUtils.isBlank(conf)){
            JSONObject jsonObject = JSONObject.parseObject(conf);            
            String ruleConf = jsonObject.getObject(RuleConstant.DATA, String.class);
            if(ruleConf != null && !StringUtils.isBlank(ruleConf)){
                timeStamp = jsonObject.getLong(RuleConstant.VERSION);
                
                List<AuthorityRule> rules = JSONArray.parseArray(ruleConf, AuthorityRule.class);
                return loadAuthorityConf(rules);
            }
        }
		return oldValue;
	}

    public static AuthorityRulesProperty getInstance(String app) {
        AuthorityRulesProperty property = ruleMap.get(app);
        if(property == null){
            // The second lookup under the class lock stops two threads from building two
            // instances. init runs before put, so other threads only see a loaded instance, but
            // the config fetch of up to 5 s holds the lock meanwhile.
            synchronized (AuthorityRulesProperty.class) {
                property = ruleMap.get(app);
                if (property == null) {
                    property = new AuthorityRulesProperty(app);
                    property.init();
                    ruleMap.put(app, property);
                }
            }
        }
        return property;
    }

	/**
	 * Groups rules into a fresh map, so readers of the old value never see it half-built. For
	 * input r1(a), r2(b), r3(a) the result is {a:[r1,r3], b:[r2]}. Each blank limit_app is set to
	 * "default" on the rule object itself.
	 */
	public Map<String, List<AuthorityRule>> loadAuthorityConf(List<AuthorityRule> list) {
        Map<String, List<AuthorityRule>> newRuleMap = new ConcurrentHashMap<String, List<AuthorityRule>>();
        for(AuthorityRule rule : list){  
            if(StringUtils.isBlank(rule.getLimit_app())){
                rule.setLimit_app("default");
            }            
            
            String identity = rule.getIdentity();
            List<AuthorityRule> ruleM = newRuleMap.get(identity);
            if(ruleM == null){
                ruleM = new ArrayList<AuthorityRule>();
                newRuleMap.put(identity, ruleM);
            }
            
            ruleM.add(rule);

        }
        
        return newRuleMap;
	}

}
