/*
 * Builds fastjson objects with "status", "message" and optionally "data" keys for web responses.
 * The success and failure status values are copied from ResultCode when this class loads, so
 * loading it also loads ResultCode. The two default results are single shared objects built once
 * in the static block. The other builders return a fresh object on each call.
 */
package com.github.welteza.security.common.util.result;

import com.alibaba.fastjson.JSONObject;
import com.github.welteza.security.common.util.SystemProperty;
import com.github.welteza.security.common.util.process.ResultCode;

import java.io.Serializable;

/**
 * json结果集工具类:构造一个{"status":int,"message":String,"data":Object}
 *
 */
public final class JsonResultUtil implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 状态值
	 */
	private static final Integer WEB_CALL_RESULT_SUCCESS = ResultCode.SUCCESS_CODE;
	/**
	 * Because these copy ResultCode's values at load time, later reassignments of
	 * ResultCode.SUCCESS_CODE or FAILED_CODE are not reflected here.
	 */
	private static final Integer WEB_CALL_RESULT_FAILED = ResultCode.FAILED_CODE;

	private static final String RESULT_KEY_TYPE = "status";

	private static final String RESULT_KEY_MSG = "message";

	private static final String RESULT_SUCCESS_MSG = "操作成功";
	private static final String RESULT_FAIL_MSG = "操作失败";

	private static final String DATA_KEY = "data";

	public static final JSONObject SUCCESS_RESULT_JSON = new JSONObject();
	
	private static final JSONObject FAIL_RESULT_JSON = new JSONObject();

	static {
		// Filled once. These objects are returned by reference, so any put by a caller changes
		// every later default result.
		SUCCESS_RESULT_JSON.put(RESULT_KEY_TYPE, WEB_CALL_RESULT_SUCCESS);
		SUCCESS_RESULT_JSON.put(RESULT_KEY_MSG, RESULT_SUCCESS_MSG);
		
		FAIL_RESULT_JSON.put(RESULT_KEY_TYPE, WEB_CALL_RESULT_FAILED);
		FAIL_RESULT_JSON.put(RESULT_KEY_MSG, RESULT_FAIL_MSG);
		
	}
	

	/**
	 * 创建一个默认的成功json结果集
	 * 
	 * @return
	 */
	public static JSONObject createSuccessResult() {
		// Returns the same shared object on every call, with no "data" key.
		return SUCCESS_RESULT_JSON;
	}
	
	
	
	/**
	 * Returns the shared failure object. Like the success default, it is not copied.
	 */
	public static JSONObject createDefaultFail() {
		return FAIL_RESULT_JSON;
	}
		
	/**
	 * 创建一个成功json结果集,带数据
	 * 
	 * @param obj
	 * @return
	 */
	public static JSONObject createSuccessResultWithObj(Object obj) {
		// A new object per call keeps one caller's data out of others' responses.
		JSONObject resultJson = new JSONObject();
		resultJson.put(RESULT_KEY_TYPE, WEB_CALL_RESULT_SUCCESS);
		resultJson.put(RESULT_KEY_MSG, RESULT_SUCCESS_MSG);
		resultJson.put(DATA_KEY, obj);
		return resultJson;
	}


	/**
	 * 创建一个失败json结果集
	 * 
	 * @param type
	 * @param msg
	 * @return
	 */
	public static JSONObject createFailedResult(int type, String msg) {
		JSONObject failedResult = new JSONObject();
		// Status is whatever the caller passes; it is not checked against ResultCode.
		failedResult.put(RESULT_KEY_TYPE, type);
		failedResult.put(RESULT_KEY_MSG, msg);
		return failedResult;
	}

	/**
	 * 创建一个失败带数据的json结果集
	 * 
	 * @param type
	 * @param msg
	 * @param data
	 * @return
	 */
	public static JSONObject createFailedResult(int type, String msg, Object data) {
		JSONObject failedResult = new JSONObject();
		failedResult.put(RESULT_KEY_TYPE, type);
		failedResult.put(RESULT_KEY_MSG, msg);
		failedResult.put(DATA_KEY, data);
		return failedResult;
	}






    /**
	 * 创建一个失败json结果集,提示信息按状态码从配置中读取
	 * 
	 * @param type
	 * @return
	 */
	public static JSONObject createFailedResultMsg(int type) {
		JSONObject failedResult = new JSONObject();
		failedResult.put(RESULT_KEY_TYPE, type);
        // Uses the code's decimal string as the configuration key, like ResultCode.getMsg. For
        // example, type 500 reads the key "500".
        failedResult.put(RESULT_KEY_MSG, SystemProperty.getResultConfig(""+type));
		return failedResult;
	}

}
