/*
 * Courier processor that writes the plain version string from CommandCenter.version to a
 * PrintWriter over the stream and flushes it; the reply is not wrapped in JSON.
 */
package com.taobao.csp.switchcenter.core.command;

import com.taobao.csp.courier.ICommandProcessor;
import com.taobao.csp.courier.Request;
import com.taobao.csp.switchcenter.core.CommandCenter;
import com.taobao.csp.switchcenter.util.SwitchUtil;

import java.io.OutputStream;
import java.io.PrintWriter;

public class VersionCommand implements ICommandProcessor {

    public void execute(OutputStream out, Request request) throws Exception {
        PrintWriter printOut = SwitchUtil.getPrintWriter(out);

        CommandCenter.version(request, printOut);

        printOut.flush();
    }

}
