package com.github.welteza.security.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 系统配置读取: the system settings (system.properties) and the result codes with their messages
 * (result.properties), both read once from the classpath as UTF-8.
 */
public final class SystemProperty {

	private static final Properties CONFIG = load("system.properties");

	private static final Properties RESULT_CONFIG = load("result.properties");

	private SystemProperty() {
	}

	/** A system setting, or null when the key is not configured. */
	public static String getConfig(String key) {
		return CONFIG.getProperty(key);
	}

	/** A result code by name, or the message of a code by its number; null when not configured. */
	public static String getResultConfig(String key) {
		return RESULT_CONFIG.getProperty(key);
	}

	private static Properties load(String name) {
		Properties properties = new Properties();
		InputStream in = SystemProperty.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new IllegalStateException(name + " not found on the classpath");
		}
		try {
			properties.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + name, e);
		}
		return properties;
	}
}
