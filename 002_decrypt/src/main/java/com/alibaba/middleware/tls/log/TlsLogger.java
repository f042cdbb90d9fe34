package com.alibaba.middleware.tls.log;

import java.util.logging.Logger;

public class TlsLogger {

    private static final Logger LOGGER = Logger.getLogger("com.alibaba.middleware.tls");

    public static void error(String msg) {
        LOGGER.severe(msg);
    }
}
