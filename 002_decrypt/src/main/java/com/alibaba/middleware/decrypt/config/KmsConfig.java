/*
 * Reads KMS credentials and endpoint settings from a properties file under the user's home
 * directory, loaded through one FileProperties object created when the class initializes.
 */
package com.alibaba.middleware.decrypt.config;

import com.alibaba.middleware.tls.util.FileProperties;

import java.io.File;

public class KmsConfig {

    /**
     * Falls back to /home/admin when user.home is unset, giving for example
     * /home/admin/.alibaba_security/kms on Unix.
     */
    public static final String USER_HOME = System.getProperty("user.home", "/home/admin");

    public static final String SECURITY_HOME = USER_HOME + File.separator + ".alibaba_security";

    public static final String KMS_CONFIG_FILE = SECURITY_HOME + File.separator + "kms";

    /**
     * Created once at class load; every getter below reads a single key from this same object.
     */
    private static FileProperties properties = new FileProperties(KMS_CONFIG_FILE);

    public static final String getAccessKey() {

        return properties.get("accessKey");
    }

    public static final String getSecretKey() {

        return properties.get("secretKey");
    }

    public static final String getRegion() {

        return properties.get("region");
    }

    public static final String getProductName() {

        return properties.get("prodcutName");
    }

    public static final String getDomain() {

        return properties.get("domain");
    }

}
