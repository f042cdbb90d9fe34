/*
 * Base class for the command processors in this package: the final execute method hands each
 * request and its output stream straight to executeCommand, which each subclass implements.
 */
package com.taobao.csp.sentinel.server;

import com.taobao.csp.courier.ICommandProcessor;
import com.taobao.csp.courier.Request;

import java.io.OutputStream;

public abstract class AbstractSentinelCommand implements ICommandProcessor {

    @Override
    public final void execute(OutputStream out, Request request) throws Exception {
        this.executeCommand(out, request);
    }

    abstract public void executeCommand(OutputStream out, Request request) throws Exception;

}
