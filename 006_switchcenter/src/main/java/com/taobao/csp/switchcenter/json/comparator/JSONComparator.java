package com.taobao.csp.switchcenter.json.comparator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.switchcenter.json.JSONString;

/**
 * Compares two JSONObject, JSONArray or generic Objects.
 */
public interface JSONComparator {
	/**
	 * Each method returns true when both sides are equal under the implementation's rules.
	 * fastjson's JSONException is unchecked, so the throws clauses only document it.
	 */
	boolean compareJSON(JSONObject expected, JSONObject actual)
			throws JSONException;

	boolean compareJSONArray(JSONArray expected, JSONArray actual)
			throws JSONException;

	boolean compareValues(Object expectedValue, Object actualValue)
			throws JSONException;
	
	  /**
     * Compares two JSONString values expected and actual.
     * 
     * @return true if both are equal else false
     */
    boolean compareJsonIfStr(JSONString expected, JSONString actual);
}
