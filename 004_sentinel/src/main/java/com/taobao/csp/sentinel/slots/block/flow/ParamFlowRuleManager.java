/*
 * Holds parameter flow rules loaded from Diamond config under dataId appName + "-paramflow" and
 * exposes them in two maps. flowRules maps a rule identity to its FlowRules for checkFlow, and
 * params maps a reflected Method to the ParamResources that ParamFlowInterceptor matches against
 * arguments. Class loading runs init, which registers a listener and fetches the initial config.
 * Both paths parse the DATA field as a JSON array of FlowRules, sort it and call loadFlowConf.
 * loadFlowConf builds new maps and swaps the volatile references, so readers see either a whole
 * old map or a whole new one.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.context.Context;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.csp.sentinel.util.MachineGroupUtil;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

public class ParamFlowRuleManager  {
	
	/**
	 * Only ever replaced as a whole by loadFlowConf; lookups use Method equality.
	 */
	private static volatile Map<Method, List<ParamResource>> params = new ConcurrentHashMap<Method, List<ParamResource>>();
	
    /**
     * Keyed by rule identity, which is also the resource name that checkFlow, hasConfig and
     * isOtherOrigin look up.
     */
    private static volatile Map<String, List<FlowRule>> flowRules = new ConcurrentHashMap<String, List<FlowRule>>();
    
    /**
     * An identity must match this pattern before it is split on '|' into a class:method(types)
     * part and a parameter-condition part.
     */
    private static final String REGULAR_PARAM = "^[\\w|\\.]+:\\w+\\([\\w|\\.|,|\\[|\\]]*\\)\\|[[\\d]:[\\w]:[\\w|\\[|\\]]:[\\w|\\-]|,]*$";
    
    public final static String METHOD_PARAM_SP = "\\|";
    
    private static final String FLOW_SUFFIX = "-paramflow";
    
	/**
	 * Handles pushed config. A blank config or blank DATA field is only logged, and a parse
	 * failure is caught and logged, so in those cases the previously loaded rules stay in force.
	 */
	private static ManagerListener flowListener = new ManagerListenerAdapter() {

		@Override
		public void receiveConfigInfo(String conf) {
			RecordLog.info("receive paramflow conf.\n" + conf);
			if (conf == null || StringUtils.isBlank(conf)) {
				RecordLog.info("paramflow conf is blank!");
			} else {
				try {
					JSONObject jsonObject = JSONObject.parseObject(conf);
					String ruleConf = jsonObject.getObject(RuleConstant.DATA, String.class);
					if(ruleConf == null || StringUtils.isBlank(ruleConf)){
						RecordLog.info("paramflow data is blank!");
						return;
					}
					List<FlowRule> rules = JSONArray.parseArray(ruleConf, FlowRule.class);
					Collections.sort(rules, new FlowRuleComparator());
					loadFlowConf(rules);
				}catch (Exception e) {
					RecordLog.info("paramflow conf exception", e);
				}
			}
		}
	};
	
	static{
		init();
	}

    /**
     * Throws FlowException, carrying the failing rule's limit_app, on the first rule in sorted
     * order whose passCheck fails; a resource without rules passes.
     */
    public static void checkFlow(ResourceWraper resource, Context context, DefaultNode node, int count) throws BlockException{
    	if (flowRules != null){
    		List<FlowRule> rules = flowRules.get(resource.getName());
    		if (rules != null){
    			for (FlowRule rule : rules){
    				if(!rule.passCheck(context, node, count)){
    					throw new FlowException(rule.getLimit_app());
    				}
    			}
    		}
    	}
    }

    public static boolean hasConfig(String resource){
    	return flowRules.containsKey(resource);
    }
    
    /**
     * Returns false for an empty origin or when any rule for the resource names that origin as
     * limit_app, and true otherwise, including when the resource has no rules. For example, origin
     * "appA" against rules with limit_app "appA" and the default gives false.
     */
    public static boolean isOtherOrigin(String origin, String resourceName){
    	if (StringUtils.isEmpty(origin)){
    		return false;
    	}
    	if (flowRules != null){
    		List<FlowRule> rules = flowRules.get(resourceName);
    		if (rules != null){
    			for (FlowRule rule : rules){
    				if(origin.equals(rule.getLimit_app())){
    					return false;
    				}
    			}
    			return true;
    		}
    	}
    	return true;
    }
    
    public static List<ParamResource> getParamRes(Method method) throws BlockException{
    	return params.get(method);
    }
    
    /**
     * Without an app name no dataId can be formed, so no listener is registered and nothing is
     * loaded.
     */
    private static void init(){
    	String appName = AppNameUtils.getAppName();
    	if(appName == null){
    		return;
    	}
    	initFlowConf(appName);
    }
    
    private static void initFlowConf(String appName){
    	String dataId = appName + FLOW_SUFFIX;
		String conf = null;
		try {
			// Runs once at class load and waits up to 5000 ms. The listener is added before the
			// fetch, so an IOException from the fetch still leaves later pushes received.
			Diamond.addListener(dataId, RuleConstant.DIAMOND_GROUP, flowListener);
			conf = Diamond.getConfig(dataId, RuleConstant.DIAMOND_GROUP, 5000L);
			RecordLog.info("init paramflow conf.\n" + conf);
		} catch (IOException e) {
			RecordLog.info("paramflow conf exception", e);
		}
		// The initial fetch is parsed the same way as a pushed config; a blank config or blank
		// DATA leaves both maps empty.
		if (conf != null && !StringUtils.isBlank(conf)) {
			try {
				JSONObject jsonObject = JSONObject.parseObject(conf);
				String ruleConf = jsonObject.getObject(RuleConstant.DATA, String.class);
				if(ruleConf == null || StringUtils.isBlank(ruleConf)){
					RecordLog.info("paramflow data is blank!");
					return;
				}
				List<FlowRule> rules = JSONArray.parseArray(ruleConf, FlowRule.class);
				Collections.sort(rules, new FlowRuleComparator());
				loadFlowConf(rules);
			}catch (Exception e) {
				RecordLog.info("paramflow conf exception", e);
			}
		}else{
			RecordLog.info("paramflow conf is blank!");
		}
    }
    
    /**
     * Rules with a blank limit_app get FlowRule.DEFAULT. Every rule goes into flowRules. Only
     * rules that pass the group filter and the identity format, and that resolve to a real Method,
     * reach params.
     */
    public static void loadFlowConf(List<FlowRule> list){//热更新
    	//整理 flowRules
      	Map<String, List<FlowRule>> newRuleMap = new ConcurrentHashMap<String, List<FlowRule>>();
    	List<FlowRule> ruleM;
    	String identity;
        for (FlowRule rule : list) {
        	if (StringUtils.isBlank(rule.getLimit_app())){
        		rule.setLimit_app(FlowRule.DEFAULT);
        	}
            identity = rule.getIdentity();
            ruleM = newRuleMap.get(identity);
            if (ruleM == null) {
                ruleM = new ArrayList<FlowRule>();
                newRuleMap.put(identity, ruleM);
            }
            ruleM.add(rule);
        }
    	// flowRules is published before params is built, so for a short time the new flowRules can
    	// be seen alongside the old params.
    	flowRules = newRuleMap;

        //整理 params
		Map<Method, List<ParamResource>> newParams = new ConcurrentHashMap<Method, List<ParamResource>>();
		for (FlowRule rule : list) {
			// A rule bound to a machine group applies here only when MachineGroupUtil.passGroup
			// accepts that group; rules without a group always apply.
			if (!StringUtils.isEmpty(rule.getGroup()) && !MachineGroupUtil.passGroup(rule.getGroup())) {
				continue;
			}
			identity = rule.getIdentity();
			if (StringUtils.isBlank(identity) || !identity.matches(REGULAR_PARAM)) {
				RecordLog.info("wrong paramflow identity format:" + identity);
				continue;
			}
			String[] classMethodsValueArrays = StringUtils.split(identity,
					METHOD_PARAM_SP);
			if (classMethodsValueArrays == null
					|| classMethodsValueArrays.length != 2) {
				RecordLog.info("wrong paramflow identity:" + identity);
				continue;
			}
			String classMethodStr = classMethodsValueArrays[0];
			String params = classMethodsValueArrays[1];
			Method method = getMethod(classMethodStr);
			if (method == null) {
				RecordLog.info("can not get method:" + classMethodStr);
				continue;
			}
			ParamResource paramResource = ParamResource
					.createParamResource(classMethodStr, params);
			// Several rules can map to one method; their ParamResources accumulate in sorted rule
			// order, which the interceptor scans for the first match.
			if (newParams.get(method) == null) {
				List<ParamResource> paramResourcesList = new ArrayList<ParamResource>();
				newParams.put(method, paramResourcesList);
			}
			newParams.get(method).add(paramResource);
		}
		ParamFlowRuleManager.params = newParams;
    }
    
    /**
     * Parses "class:method(types)". For example, "a.B:run(java.lang.String)" gives class a.B,
     * method name run and parameter text "java.lang.String)". It returns null on a wrong shape,
     * and any failure to load the class is logged before null is returned. A method that is not
     * found also gives null.
     */
    private static Method getMethod(String res) {
		String[] classArrays = res.split(":");
		if (classArrays.length != 2) {
			return null;
		}
		String classStr = StringUtils.trimToEmpty(classArrays[0]);
		String methodStr = StringUtils.trimToEmpty(classArrays[1]);
		if (StringUtils.isBlank(classStr) || StringUtils.isBlank(methodStr)) {
			return null;
		}
		try {
			String[] methodArrays = methodStr.split("\\(");
			if (ArrayUtils.isEmpty(methodArrays) || methodArrays.length != 2) {
				return null;
			}
			String methodName = StringUtils.trimToNull(methodArrays[0]);
			String paraStr = StringUtils.trimToEmpty(methodArrays[1]);
			return ReflectionUtils.findMethod(ClassUtils.forName(classStr, ClassUtils.getDefaultClassLoader()),
					methodName, getParameters(paraStr));
		} catch (Throwable e) {
			RecordLog.info(String.format("get method error, the resName is %s", res), e);
			return null;
		}
	}

	/**
	 * Receives the text after '(' still ending with ')'. "int,java.lang.String)" becomes
	 * "int,java.lang.String" and resolves to two classes via ClassUtils.forName, which also
	 * accepts primitive names. An empty list, ")", gives no classes.
	 */
	private static Class<?>[] getParameters(String parasStr)
			throws ClassNotFoundException {
		if (StringUtils.isBlank(parasStr)) {
			return new Class<?>[0];
		}
		// drop the closing parenthesis
		parasStr = parasStr.substring(0, parasStr.length()-1);
		if (StringUtils.isBlank(parasStr) || parasStr.equals("(")) {
			return new Class<?>[0];
		}
		String[] paraArrays = parasStr.split(",");
		if (ArrayUtils.isEmpty(paraArrays)) {
			return new Class<?>[0];
		}
		Class<?>[] paraClasses = new Class<?>[paraArrays.length];
		for (int i = 0; i < paraArrays.length; i++) {
			String para = paraArrays[i];
			paraClasses[i] = ClassUtils.forName(para, ClassUtils.getDefaultClassLoader());
		}
		return paraClasses;
	}
}
