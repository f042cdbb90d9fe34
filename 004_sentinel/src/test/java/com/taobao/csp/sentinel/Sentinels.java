package com.taobao.csp.sentinel;

import com.alibaba.fastjson.JSON;
import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.CommandCenter;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.diamond.client.Diamond;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Test settings for the whole JVM (app name, command port, a fresh user.home) and rule publishing. */
public class Sentinels {

    public static final String APP = "sentinel-test-" + System.nanoTime();
    public static final int PORT;
    public static final File HOME;

    static {
        try {
            HOME = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
            ServerSocket socket = new ServerSocket(0);
            PORT = socket.getLocalPort();
            socket.close();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("user.home", HOME.getPath());
        System.setProperty(AppNameUtils.APP_NAME, APP);
        System.setProperty(CommandCenter.PORT, String.valueOf(PORT));
    }

    /** Publishes rules (a JSON array) under the app's data id with this suffix, as the config server would. */
    public static void publish(String suffix, String rulesJson) {
        Map<String, Object> conf = new HashMap<String, Object>();
        conf.put("data", rulesJson);
        conf.put("ver", System.currentTimeMillis());
        Diamond.publishSingle(APP + suffix, "asp-sentinel", JSON.toJSONString(conf));
    }

    /** Calls the resource n times in the context with the origin; returns how many calls passed. */
    public static int passes(String resource, NodeType type, String context, String origin, int n) {
        int passed = 0;
        for (int i = 0; i < n; i++) {
            ContextUtil.enter(context, origin);
            try {
                SphU.entry(resource, type).exit();
                passed++;
            } catch (BlockException e) {
                // blocked
            } finally {
                ContextUtil.exit();
            }
        }
        return passed;
    }
}
