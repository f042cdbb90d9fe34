package com.alibaba.middleware.tls.util;

import com.alibaba.middleware.decrypt.config.KmsConfig;

import java.io.File;

public class TlsUtil {

    public static final String CLIENT_CERT_FILE = KmsConfig.SECURITY_HOME + File.separator + "client.crt";

    /**
     * The client certificate under the security home, or null when there is none.
     */
    public static String clientCertPath() {
        return new File(CLIENT_CERT_FILE).isFile() ? CLIENT_CERT_FILE : null;
    }
}
