/*
 * Serves the switch admin commands. Each public method parses the request into a fixed four-slot
 * parameter array, queries or changes SwitchManager, and writes the reply to the given writer.
 * Most replies are Result objects serialized as JSON, but view writes pretty text and version
 * writes a bare string. Nothing here flushes the writer; the command processors do that after the
 * call returns. Mutating commands read the switch's string value before and after the change so
 * both appear in the reply message.
 */
package com.taobao.csp.switchcenter.core;

import com.alibaba.fastjson.JSON;
import com.taobao.csp.courier.Request;
import com.taobao.csp.switchcenter.bean.Result;
import com.taobao.csp.switchcenter.bean.Switch;
import com.taobao.csp.switchcenter.bean.SwitchWrapper;
import com.taobao.csp.switchcenter.message.Message;
import com.taobao.csp.switchcenter.util.StringUtil;
import com.taobao.csp.switchcenter.util.SwitchUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * 各个命令的响应组件
 *
 */
public class CommandCenter {

	/**
	 * Lists every switch of the requested application (params[0]), pairing each with a readable
	 * type string from SwitchUtil. The name, namespace and value parameters play no part.
	 */
	public static void list(Request request, PrintWriter out) throws IOException {
		String[] params = getRequestParams(request);
		Collection<Switch> switches = SwitchManager.getSwitchList(params[0]);
		Collection<SwitchWrapper> wrapperSwitches = new ArrayList<SwitchWrapper>();
        Iterator<Switch> iterator = switches.iterator();
        while(iterator != null & iterator.hasNext()) {
            Switch s = iterator.next();
            wrapperSwitches.add(new SwitchWrapper(s, SwitchUtil.getTypeString(s.getType())));
        }

        Result<Collection<SwitchWrapper>> result = new Result<Collection<SwitchWrapper>>(wrapperSwitches);
		sendResult(result, out);
	}

	
	/**
	 * Looks up one switch by application and computed key. An unknown key yields a failed Result
	 * carrying the not-exist message rather than an exception.
	 */
	public static void get(Request request, PrintWriter out) throws IOException {
		String[] params = getRequestParams(request);
		if (!SwitchManager.contains(params[0], params[1])) {
            Result<String> result = new Result<String>(false, Message.buildMessage(params, Message.Type.SWITCH_DO_NOT_EXITS));
            sendResult(result, out);
		} else {
		    Switch s = SwitchManager.getSwitch(params[0], params[1]);
            SwitchWrapper w = new SwitchWrapper(s, SwitchUtil.getTypeString(s.getType()));
            Result<SwitchWrapper> result = new Result<SwitchWrapper>(w);
            sendResult(result, out);
		}
	}

	
	/**
	 * Sets params[2] as the new value. The old value is captured before setValue so the message
	 * can show the change. The value is re-read even on failure, so the reply reports what the
	 * switch now holds.
	 */
	public static void set(Request request, PrintWriter out) throws IOException {
		String[] params = getRequestParams(request);
		if (!SwitchManager.contains(params[0], params[1])) {
            Result<String> result = new Result<String>(false, Message.buildMessage(params, Message.Type.SWITCH_DO_NOT_EXITS));
            sendResult(result, out);
		} else {
            String oldValue = SwitchManager.getStrValue(params[0], params[1]);
			if (SwitchManager.setValue(params[0], params[1], params[2])) {
			    String value = SwitchManager.getStrValue(params[0], params[1]);
                Result<String> result = new Result<String>(Message.buildMessage(params[0], params[1], value, oldValue, Message.Type.SET_SWITCH_VALUE_SUCCESS));
                sendResult(result, out);
			} else {
                String value = SwitchManager.getStrValue(params[0], params[1]);
                Result<String> result = new Result<String>(false, Message.buildMessage(params[0], params[1], value, oldValue, Message.Type.SET_SWITCH_VALUE_FAIL));
                sendResult(result, out);
			}
		}
	}

	/**
	 * Adds an entry to an existing switch. params[3] (the request's key parameter) is the item and
	 * params[2] the value, passed to SwitchManager.add in that item-then-value order. The before
	 * and after values go into the reply either way.
	 */
	public static void add(Request request, PrintWriter out) throws IOException {
        String[] params = getRequestParams(request);
        if (!SwitchManager.contains(params[0], params[1])) {
            Result<String> result = new Result<String>(false, Message.buildMessage(params, Message.Type.SWITCH_DO_NOT_EXITS));
            sendResult(result, out);
        } else {
            String oldValue = SwitchManager.getStrValue(params[0], params[1]);

            if (SwitchManager.add(params[0], params[1], params[3], params[2])) {
                String value = SwitchManager.getStrValue(params[0], params[1]);
                Result<String> result = new Result<String>(Message.buildMessage(params, Message.Type.ADD_ITEM_SUCCESS, value, oldValue));
                sendResult(result, out);
            } else {
                String value = SwitchManager.getStrValue(params[0], params[1]);
                Result<String> result = new Result<String>(false, Message.buildMessage(params, Message.Type.ADD_ITEM_FAIL, value, oldValue));
                sendResult(result, out);
            }
        }
	}

	/**
	 * Mirror of add for removing an entry, with the same argument order, not-exist check and
	 * before/after reporting.
	 */
	public static void remove(Request request, PrintWriter out) throws IOException {
        String[] params = getRequestParams(request);
        if (!SwitchManager.contains(params[0], params[1])) {
            Result<String> result = new Result<String>(false, Message.buildMessage(params, Message.Type.SWITCH_DO_NOT_EXITS));
            sendResult(result, out);
        } else {
            String oldValue = SwitchManager.getStrValue(params[0], params[1]);
            if (SwitchManager.remove(params[0], params[1], params[3], params[2])) {
                String value = SwitchManager.getStrValue(params[0], params[1]);
                Result<String> result = new Result<String>(Message.buildMessage(params, Message.Type.REMOVE_ITEM_SUCCESS, value, oldValue));
                sendResult(result, out);
            } else {
                String value = SwitchManager.getStrValue(params[0], params[1]);
                Result<String> result = new Result<String>(false, Message.buildMessage(params, Message.Type.REMOVE_ITEM_FAIL, value, oldValue));
                sendResult(result, out);
            }
        }		
	}

	/**
	 * Unlike the other commands, replies with SwitchUtil's pretty text for the application's
	 * switches instead of JSON.
	 */
	public static void view(Request request, PrintWriter out) throws IOException {
		String[] params = getRequestParams(request);
		Collection<Switch> switches = SwitchManager.getSwitchList(params[0]);
		out.write(SwitchUtil.prettySwitchString(switches));
	}
	/**
	 * Wraps whatever string SwitchManager.monitor returns for the application in a successful
	 * Result.
	 */
	public static void monitor(Request request, PrintWriter out) throws IOException {
        String[] params = getRequestParams(request);
        Result<String> result = new Result<String>(SwitchManager.monitor(params[0]));
        sendResult(result, out);

    }
    /**
     * Reports the last path segment of the code source location that holds SwitchManager; a
     * location ending in /lib/foo-1.2.jar gives foo-1.2.jar. Any Throwable along the way, such as
     * a null code source, leaves the fallback 0.0.0.0.
     */
    public static void version(Request request, PrintWriter out) throws IOException {
        String version = "0.0.0.0";
        try {
            String[] versionInfo = SwitchManager.class.getProtectionDomain().getCodeSource().getLocation().toString().split("/");
            version = versionInfo[versionInfo.length - 1];
        } catch (Throwable t) {
        }

        out.write(version);
    }
    /**
     * Builds the positional array every command reads: [0] the application name, falling back to
     * SwitchContainer.DEFAULT_APP_NAME when absent or blank; [1] the switch key derived from name
     * and namespace, then adapted per application; [2] the value; [3] the entry item taken from
     * the key parameter. Slots stay null when their parameters are missing.
     */
    private static String[] getRequestParams(Request request) {
        String[] params = new String[4];
        //appName
        String appName = request.getParameter("appName");
        if (StringUtil.nullOrBlank(appName)) {
            params[0] = SwitchContainer.DEFAULT_APP_NAME;
        } else {
            params[0] = appName;
        }
        //key
        String namespace = request.getParameter("namespace");
        String keyTmp = SwitchUtil.caculateKey(request.getParameter("name"), namespace);
        params[1] = SwitchUtil.adapterOldVersionKey(params[0], keyTmp);
        //value
        params[2] = request.getParameter("value");
        //item(ADD/REMOVE command)
        params[3] = request.getParameter("key");

        // Trimming comes last, so caculateKey and adapterOldVersionKey see the raw, untrimmed
        // inputs.
        return trimParams(params);
    }
	
	/**
	 * Serializes with fastjson and does not flush, leaving that to the caller.
	 */
	private static void sendResult(Result<?> result, PrintWriter out)
			throws IOException {
		out.write(JSON.toJSONString(result));
	}
	
	/**
	 * Trims each non-null slot in place and returns the same array; null slots stay null.
	 */
	private static String[] trimParams(String[] params) {
	    if (params == null) {
	        return params;
	    }
	    for (int i=0; i<params.length; i++) {
	        params[i] = params[i]!=null?params[i].trim():params[i];
	    }
	    return params;
	}

}
