package com.taobao.csp.courier;

/**
 * The host application's name, from the setting {@value #APP_NAME} (a system property); null when unset.
 */
public class AppNameUtils {

    public static final String APP_NAME = "project.name";

    public static String getAppName() {
        return System.getProperty(APP_NAME);
    }
}
