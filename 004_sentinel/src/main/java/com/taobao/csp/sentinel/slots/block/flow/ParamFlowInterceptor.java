/*
 * Applies parameter-based flow control around intercepted method calls. It fetches the
 * ParamResources that ParamFlowRuleManager registered for the invoked method and picks the first
 * one whose conditions all match the call's arguments. The invocation then runs inside a SphU
 * entry named by that resource's toString. Calls with no rules, or with no matching resource,
 * proceed without an entry. Each condition compares either an argument or a getter result on it
 * with the rule's string value through judgeValueResultMatch.
 */
package com.taobao.csp.sentinel.slots.block.flow;

import com.taobao.csp.courier.StringUtils;
import com.taobao.csp.sentinel.Entry;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.slots.block.BlockException;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

public class ParamFlowInterceptor implements MethodInterceptor {

	private final Logger log = Logger.getLogger(ParamFlowInterceptor.class);
	
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Method method = invocation.getMethod();
		if(method.getName().equals("toString") || method.getName().equals("hashCode") || 
				method.getName().equals("equals")) {
			return invocation.proceed();
		}
		List<ParamResource> paramResourceList = ParamFlowRuleManager.getParamRes(invocation.getMethod());
		if (paramResourceList == null || paramResourceList.isEmpty()){
        	return invocation.proceed();
		}
		ParamResource tmpResource = null;
		// List order decides which resource wins; only the first matching resource is entered.
		for(ParamResource paramResource : paramResourceList){
			tmpResource = getResource(invocation, paramResource);
			if (tmpResource != null){
				break;
			}
		}
		if (tmpResource == null){
			return invocation.proceed();
		}
        Entry entry = null;
        try {
        	String identity = tmpResource.toString();
        	entry = SphU.entry(identity);
        	return invocation.proceed();
        } catch (BlockException e) {
        	throw e;
        } finally {
        	if (entry != null) {
        		entry.exit();
        	}
        }
	}
	
	
    /**
     * Returns paramResource when every ParameterDTO matches and null otherwise. Any exception,
     * such as a non-numeric index or a null argument reached through a getter, is logged and
     * treated as no match.
     */
    private ParamResource getResource(MethodInvocation invocation, ParamResource paramResource){
    	try{
        	Object[] args = invocation.getArguments();
        	Class<?>[] paramTypes = invocation.getMethod().getParameterTypes();
        	List<ParameterDTO> parameterDTOs = paramResource.getParamList();
    		for(ParameterDTO parameterDTO : parameterDTOs){
    			int index = Integer.valueOf(parameterDTO.getIndex());
    			String value = parameterDTO.getValue();
    			// Indexes are 1-based: index 1 reads args[0], and 0, negative numbers or anything
    			// above args.length fail the match.
    			if(index > args.length || index <= 0){//参数长度没达到所需距离
    				return null;
    			}
    			Object arg = args[index-1];
    			String paramType = parameterDTO.getParameterType();
    			// If the declared parameter's simple name equals the rule's type, the argument
    			// itself is compared; otherwise the rule names a property, and its getter is
    			// called on the argument.
    			if (paramTypes[index-1].getSimpleName().equals(paramType)){
    				if(!judgeValueResultMatch(value, arg)) {//结果不匹配
    					return null;
    				}
    			}else{
        			String parameterName = parameterDTO.getParameterName();
        			String targetMethodName;
    				if ("Boolean".equalsIgnoreCase(paramType)){
        				// For example, parameterName "userId" gives "isUserId" when the rule's type
        				// is boolean, and "getUserId" otherwise.
        				targetMethodName = "is" + parameterName.replaceFirst("[a-z]", parameterName.substring(0,1).toUpperCase());
    				}else{
        				targetMethodName = "get" + parameterName.replaceFirst("[a-z]", parameterName.substring(0,1).toUpperCase());
    				}
    				Method targetMethod;
    				// Only public no-arg methods of the argument's runtime class, inherited ones
    				// included, are considered.
    				if((targetMethod = getTargetMethod(arg.getClass().getMethods(), targetMethodName)) == null){
    					log.error("couldn't find the method,method=" + targetMethod + ",class=" + arg.getClass().getSimpleName());
        				return null;
    				}
    				Object result = targetMethod.invoke(arg);
    				if(!judgeValueResultMatch(value, result)) {
    					return null;
    				}
    			}
    		}
    		return paramResource;
    	}catch(Throwable e){
    		log.error("getResource exception.", e);
    		return null;
    	}
    }
	
	/**
	 * A rule value of "null" matches a null result or a blank toString, and "notNull" matches a
	 * non-null, non-blank result. Any other value needs a non-null result: Integer, Long, Boolean
	 * and String compare by toString, Date compares by its yyyy-MM-dd-HH-mm-ss form, and long,
	 * int, Long, Integer and String arrays match when any element equals the parsed value. For
	 * example, value "5" against int[]{3,5} is true. Every other type fails.
	 */
	private boolean judgeValueResultMatch(String value, Object result){
        if (value.equals("notNull") || value.equals("null")) {
        	return ((value.equals("null")) && (result == null || StringUtils.isBlank(result.toString())) 
        			|| (value.equals("notNull")) && (result != null && StringUtils.isNotBlank(result.toString())));
		}else  if(result == null){
			return false;
		}else{
			String resultType = result.getClass().getSimpleName();
			if (resultType.equals("Integer") || resultType.equals("Long") || resultType.equals("Boolean") || resultType.equals("String")){
				return result.toString().equals(value);
			}else if (resultType.equals("Date")){
				Date date = (Date)result;
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				return value.equals(simpleDateFormat.format(date));
			}else if (result.getClass().isArray()){
				if (resultType.equals("long[]")){
					long[] r = (long[])result;
					// A non-numeric value throws NumberFormatException here, and getResource's
					// catch turns that into no match.
					return ArrayUtils.contains(r, Long.valueOf(value).longValue());
				}else if (resultType.equals("int[]")){
					int[] r = (int[])result;
					return ArrayUtils.contains(r, Integer.valueOf(value).intValue());
				}else if (resultType.equals("Long[]")){
					Long[] r = (Long[])result;
					return ArrayUtils.contains(r, Long.valueOf(value));
				}else if (resultType.equals("Integer[]")){
					Integer[] r = (Integer[])result;
					return ArrayUtils.contains(r, Integer.valueOf(value));
				}else if (resultType.equals("String[]")){
					String[] r = (String[])result;
					return ArrayUtils.contains(r, value);
				}else{
					return false;
				}
			} else{
				return false;
			}
		}
	}
	
	/**
	 * Returns the first method with the exact name and no parameters; overloads that take
	 * parameters are ignored.
	 */
	private Method getTargetMethod(Method[] methods, String targetMethodName){
		for(Method method : methods){
			if(method.getName().equals(targetMethodName) && method.getParameterTypes().length == 0){//目标函数
				return method;
			}
		}
		return null;
	}
}
