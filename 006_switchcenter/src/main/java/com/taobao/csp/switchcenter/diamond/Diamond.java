/*
 * Fetches an app's switch configuration from the diamond client as a string-to-string map,
 * retrying after any failure up to a limit set by a system property, and publishes a config string
 * back through the same client. Fetch and publish are separate static calls that share no state.
 */
package com.taobao.csp.switchcenter.diamond;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.switchcenter.exception.SwitchCenterError;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Tool to get configuration from diamond server
 */
public class Diamond {

	/**
	 * This is read once when the class loads, and the default is 5 attempts. A non-numeric
	 * property value makes class initialization fail with NumberFormatException.
	 */
	private static final int DEFAULT_MAX_RETRY_TIMES = Integer.valueOf(System.getProperty("switch.diamond.retryTimes", "5"));

	public static Map<String, String> getConfigByAppName(String appName, String groupName) {
		Map<String, String> config = new HashMap<String, String>();

		boolean success = false;
		int retryCount = 0;

		// Each pass is one call. The finally block counts successes too, so with the default of 5
		// there are at most 5 calls.
		while (!success && retryCount < DEFAULT_MAX_RETRY_TIMES) {

			try {
				String configStr = com.taobao.diamond.client.Diamond.getConfig(appName, groupName, 3, 6000L);

				// A null or empty answer still counts as success, and the empty map is returned.
				if (configStr != null && !"".equals(configStr)) {
					config = JSON.parseObject(configStr, new TypeReference<Map<String, String>>() {
					});
				}
				success = true;
			} catch (IOException e) {
				RecordLog.info("Get switch configuration from diamond server failed because of IO exception. retry count: " + retryCount, e);
			} catch (Throwable e) {
				RecordLog.info("Get switch configuration from diamond server failed, retry count " + retryCount, e);
			} finally {
				retryCount++;
			}
		}
		// This is reached only when every attempt threw.
		if (!success) {
			String message = "Get config from diamond server failed, dataId " + appName + ", group " + groupName + ". More:[http://wiki.example/team/media/1194]";
			RecordLog.info(message);
			throw new SwitchCenterError(message);
		}

		return config;
	}
	
	public static boolean publishAppConfig(String appName, String groupName, String config){
		return com.taobao.diamond.client.Diamond.publishSingle(appName, groupName, config);
	}
}
