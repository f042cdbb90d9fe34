package com.taobao.csp.courier;

import java.io.OutputStream;

/**
 * Answers one command of the command center, writing its answer to out.
 */
public interface ICommandProcessor {

    void execute(OutputStream out, Request request) throws Exception;
}
