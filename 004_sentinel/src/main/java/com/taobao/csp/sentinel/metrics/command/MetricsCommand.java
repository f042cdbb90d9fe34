/*
 * Answers a metrics command by letting CommandCenter write a JSON result into a writer wrapped
 * around the response stream.
 */
package com.taobao.csp.sentinel.metrics.command;

import com.taobao.csp.courier.ICommandProcessor;
import com.taobao.csp.courier.Request;
import com.taobao.csp.sentinel.metrics.core.CommandCenter;

import java.io.OutputStream;
import java.io.PrintWriter;

public class MetricsCommand implements ICommandProcessor {

    @Override
    public void execute(OutputStream out, Request request) throws Exception {
        PrintWriter printOut = new PrintWriter(out);
        CommandCenter.getMetrics(request, printOut);
        // PrintWriter buffers its output, so without this flush the JSON may never reach the
        // stream.
        printOut.flush();
    }

}
