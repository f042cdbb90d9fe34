package com.taobao.csp.sentinel.example;

import com.taobao.csp.courier.AppNameUtils;
import com.taobao.csp.courier.CommandCenter;
import com.taobao.csp.sentinel.SphU;
import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.util.SentinelInitBean;
import com.taobao.diamond.client.Diamond;

/**
 * Plays the host application: starts the part, loads a flow rule (5 calls a second) into the config store,
 * calls the guarded resource ten times a second and keeps the command center up for curl. Stop with Ctrl-C.
 */
public class SentinelExample {

    public static void main(String[] args) throws Exception {
        if (System.getProperty(AppNameUtils.APP_NAME) == null) {
            System.setProperty(AppNameUtils.APP_NAME, "sentinel-example");
        }
        String app = AppNameUtils.getAppName();
        new SentinelInitBean().init();
        Diamond.publishSingle(app + "-flow", "asp-sentinel",
            "{\"ver\":1,\"data\":\"[{\\\"identity\\\":\\\"example-resource\\\",\\\"grade\\\":1,\\\"count\\\":5,\\\"usingTokens\\\":false}]\"}");
        System.out.println("app " + app + ", command center: curl http://localhost:" + CommandCenter.getPort() + "/tree?type=root");
        int passed = 0;
        int blocked = 0;
        for (long i = 1;; i++) {
            ContextUtil.enter("example-context", "example-origin");
            try {
                SphU.entry("example-resource").exit();
                passed++;
            } catch (BlockException e) {
                blocked++;
            } finally {
                ContextUtil.exit();
            }
            if (i % 10 == 0) {
                System.out.println("passed " + passed + ", blocked " + blocked);
            }
            Thread.sleep(100);
        }
    }
}
