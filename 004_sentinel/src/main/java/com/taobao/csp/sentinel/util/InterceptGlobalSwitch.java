/*
 * Exposes an integer switch read from a fixed Diamond data id; a value of 1 enables the global
 * intercept. The value is fetched once during class initialization and then updated by a listener
 * on every pushed change.
 */
package com.taobao.csp.sentinel.util;

import com.taobao.csp.courier.RecordLog;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * 拦截总开关
 *
 */
public class InterceptGlobalSwitch {

	/**
	 * Must stay declared above SWITCH_VALUE: static fields initialize in source order, and
	 * initValue passes this listener to addListener. Blank or unparsable pushes are logged and
	 * keep the previous value.
	 */
	private static ManagerListener listener = new ManagerListenerAdapter() {
		@Override
		public void receiveConfigInfo(final String conf) {
			if (conf == null || StringUtils.isBlank(conf)) {
				return;
			}
			try {
				SWITCH_VALUE = Integer.parseInt(conf.trim());
				RecordLog.info("switch update in listener:" + conf);
			} catch (final Exception e) {
				RecordLog.info("[InterceptGlobalSwitch] Intercept global switch parse error!", e);
			}
		}
	};

	public volatile static int SWITCH_VALUE = initValue();

	public static final String DATA_ID = "com.taobao.moses.switch.intercept_yace";

	public static final String GROUP   = "DEFAULT_GROUP";

	public static boolean globalEnable() {
		return 1 == SWITCH_VALUE;
	}

	/**
	 * Returns 0 on a fetch IOException, which also skips registering the listener. It also returns
	 * 0 on a blank value or a non-integer. Whitespace is trimmed, so " 1 " enables the switch.
	 */
	private static int initValue() {
		String conf = null;
		try {
			conf = Diamond.getConfig(DATA_ID, GROUP, 5000);
			Diamond.addListener(DATA_ID, GROUP, listener);
		} catch (final IOException e) {
			RecordLog.info("[InterceptGlobalSwitch] Intercept global switch error!", e);
			return 0;
		}
		if (conf == null || StringUtils.isBlank(conf)) {
			RecordLog.info("[InterceptGlobalSwitch] Intercept global switch is blank!");
			return 0;
		}

		try {
			return Integer.parseInt(conf.trim());
		} catch (final Exception e) {
			RecordLog.info("[InterceptGlobalSwitch] Intercept global switch error!", e);
			return 0;
		}

	}
}
