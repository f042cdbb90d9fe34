/*
 * Classifies the running JVM by prefix-matching the java.version system property, which is read
 * once at class load.
 */
package com.taobao.csp.sentinel.util;

public class JDKVersionUtil {

    private static final String jdkVersion = System.getProperty("java.version");
    
    private static final String jdk6Prefix = "1.6";
    
    private static final String jdk7Prefix = "1.7";
    
    private static final String jdk8Prefix = "1.8";
    
    private static final String jdk9Prefix = "1.9";
    

	public static String getJDKVersion() {
    	return jdkVersion;
    }
    
    public static boolean isJDK6() {
    	if (null != jdkVersion){
    		return jdkVersion.startsWith(jdk6Prefix);
    	} else {
    		return false;
    	}
    }
    
    /**
     * Only the 1.7, 1.8 and 1.9 prefixes count, so a version string such as "11.0.2" makes both
     * checks false; a missing property also gives false.
     */
    public static boolean isUpperThenJDK6() {
    	if (null != jdkVersion) {
    		return (jdkVersion.startsWith(jdk7Prefix) || jdkVersion.startsWith(jdk8Prefix) || jdkVersion.startsWith(jdk9Prefix));
    	} else {
    		return false;
    	}
    }
	
}
