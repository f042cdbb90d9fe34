// Stand-in for the RPC framework's logger: writes through java.util.logging.
package com.taobao.middleware.logger;

import java.util.logging.Level;

public class Logger {

    private final java.util.logging.Logger delegate;

    public Logger(String name) {
        this.delegate = java.util.logging.Logger.getLogger(name);
    }

    public boolean isInfoEnabled() {
        return delegate.isLoggable(Level.INFO);
    }

    public void info(String msg) {
        delegate.info(msg);
    }

    public void warn(String msg, Throwable t) {
        delegate.log(Level.WARNING, msg, t);
    }

    public void error(String errorCode, String msg) {
        delegate.severe(errorCode + " " + msg);
    }
}
