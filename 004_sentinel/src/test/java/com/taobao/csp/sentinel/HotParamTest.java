/*
 * Tests hot-parameter and parameter-flow rules published before init, plus hot spot handlers fed
 * by the config store. rules publishes three hot-param rules and two param-flow rules. The
 * param-flow identities name Orders methods in MethodUtil.getMethodName form, followed by a
 * suffix. passes counts the calls that get through and asserts that every block is a
 * HotParamException for that resource. Rules and counters are shared across tests, so each test
 * uses its own resource.
 */
package com.taobao.csp.sentinel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taobao.csp.sentinel.context.ContextUtil;
import com.taobao.csp.sentinel.slots.block.BlockException;
import com.taobao.csp.sentinel.slots.block.callbacks.HotSpotHandler;
import com.taobao.csp.sentinel.slots.block.flow.FlowException;
import com.taobao.csp.sentinel.slots.block.flow.HotParamException;
import com.taobao.csp.sentinel.slots.block.flow.ParamFlowInterceptor;
import com.taobao.csp.sentinel.util.SentinelInitBean;
import com.taobao.diamond.client.Diamond;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;

/** Hot-parameter and parameter-flow rules from the config store, hot spot handlers, fetchHotParamHuman and the hot-param log. */
public class HotParamTest {

    @BeforeClass
    public static void rules() {
        // r-hot lets each String value of argument 0 pass 2 times and blocks the rest. r-hotlog's
        // limit of 100 is high enough that every test call passes. r-hotapp names origin appA, and
        // its count of 0 blocks every call from that origin.
        Sentinels.publish("-hotparam", "[{\"identity\":\"r-hot\",\"paramIdx\":0,\"type\":\"String\",\"count\":2},"
            + "{\"identity\":\"r-hotlog\",\"paramIdx\":1,\"type\":\"Long\",\"count\":100},"
            + "{\"identity\":\"r-hotapp\",\"limit_app\":\"appA\",\"paramIdx\":0,\"count\":0}]");
        // Count 0 blocks every call the identity's suffix matches, as the proxy test shows for
        // "vip" and for an empty list.
        Sentinels.publish("-paramflow", "[{\"identity\":\"" + Orders.class.getName()
            + ":find(java.lang.String,int)|1:user:String:vip\",\"grade\":1,\"count\":0},{\"identity\":\"" + Orders.class.getName()
            + ":ship(java.util.List)|1:empty:boolean:true\",\"grade\":1,\"count\":0}]");
        new SentinelInitBean().init();
    }

    private static int passes(String resource, int n, Object... args) {
        int passed = 0;
        for (int i = 0; i < n; i++) {
            try {
                // exit is reached only after a successful entry, since a blocked entry throws
                // first.
                SphU.entry(resource, args).exit();
                passed++;
            } catch (BlockException e) {
                assertTrue(e instanceof HotParamException && resource.equals(((HotParamException) e).getResourceName()));
            }
        }
        return passed;
    }

    private static String log(File file) throws Exception {
        // A missing file reads as empty, so the polling loop can start before the first write.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "GBK") : "";
    }

    @Test
    public void hotValueIsBlockedPastItsThresholdOtherValuesPassAndTheCommandListsThem() throws Exception {
        // 2 of 5 calls with "hot" pass; the limit counts each value apart, so one "cold" call
        // still passes afterwards.
        assertEquals(2, passes("r-hot", 5, "hot"));
        assertEquals(1, passes("r-hot", 1, "cold"));
        // Calls with no argument at index 0 are not limited by the rule, so all 3 pass.
        assertEquals(3, passes("r-hot", 3));
        URL url = new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + Sentinels.PORT
            + "/fetchHotParamHuman?param=r-hot,0,5");
        Scanner answer = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A");
        // Each seen value maps to its passed count: "hot" shows 2 of its 5 calls, so blocked calls
        // are not counted.
        assertEquals("{\"hot\":2.0,\"cold\":1.0}", answer.next().trim());
        answer.close();
    }

    @Test
    public void ruleForANamedOriginLeavesOtherOriginsAlone() {
        for (String origin : new String[] {"appA", "appB"}) {
            ContextUtil.enter("ctx-hot", origin);
            try {
                // Only appA, the rule's limit_app, is blocked. ContextUtil.exit in finally lets
                // the next origin enter a fresh context.
                assertEquals(origin.equals("appA") ? 0 : 1, passes("r-hotapp", 1, "v"));
            } finally {
                ContextUtil.exit();
            }
        }
    }

    @Test
    public void logTimerWritesTheTopValuesToTheResourceLog() throws Exception {
        File file = new File(Sentinels.HOME, "logs/csp/hotspot.log");
        // Up to 40 rounds, each with one passing call, until the log shows Long value 7.
        for (int i = 0; i < 40 && !log(file).contains("|Long|7|"); i++) {
            assertEquals(1, passes("r-hotlog", 1, "x", 7L));
            Thread.sleep(100);
        }
        // The line must carry Long value 7, a positive count, then HSF and the resource r-hotlog,
        // in that order.
        assertTrue(log(file), log(file).matches("(?s).*\\|Long\\|7\\|[1-9][0-9]*\\.0\\|HSF\\|r-hotlog.*"));
    }

    @Test
    public void paramFlowInterceptorInASpringProxyBlocksMatchingCalls() throws Exception {
        ProxyFactory factory = new ProxyFactory(new Orders() {
            public String find(String user, int n) {
                return user + n;
            }

            public String ship(List<String> items) {
                return "shipped";
            }
        });
        // Calls through the proxy reach ParamFlowInterceptor before the anonymous target.
        factory.addAdvice(new ParamFlowInterceptor());
        Orders orders = (Orders) factory.getProxy();
        // "bob" does not match the rule on find, so the target's result comes back.
        assertEquals("bob1", orders.find("bob", 1));
        try {
            // "vip" matches the rule on find, and count 0 blocks it.
            orders.find("vip", 1);
            fail("matching call passed");
        } catch (FlowException expected) {
        }
        // a boolean property of a bean argument is read through its is-getter
        assertEquals("shipped", orders.ship(Arrays.asList("book")));
        try {
            // An empty list matches the rule on ship and is blocked.
            orders.ship(new ArrayList<String>());
            fail("empty order passed");
        } catch (FlowException expected) {
        }
    }

    @Test
    public void registeredHotSpotHandlerIsToldOfHotAndOfflineValues() {
        final List<String> told = new ArrayList<String>();
        HotSpotHandler handler = new HotSpotHandler() {
            @Override
            protected String getRule() {
                return "rule-hs";
            }

            @Override
            protected void handleHotSpots(List<String> hotspots) {
                told.addAll(hotspots);
            }

            @Override
            protected void handleOfflineSpots(List<String> offlineItems) {
                told.addAll(offlineItems);
            }
        };
        // Registered before publishing, so the handler receives both updates asserted below.
        handler.register();
        // The data key is the app name joined to the handler's rule id; the values arrive as a
        // JSON string inside the JSON.
        Diamond.publishSingle(Sentinels.APP + "_rule-hs", "asp-sentinel", "{\"ruleId\":\"rule-hs\",\"data\":\"[\\\"v1\\\",\\\"v2\\\"]\"}");
        Diamond.publishSingle(Sentinels.APP + "-offline", "asp-sentinel", "{\"3\":[\"off1\"]}");
        // Hot values come first, then offline values, in publish order.
        assertEquals(Arrays.asList("v1", "v2", "off1"), told);
        // containsHotSpot covers offline values too; a value never published is absent.
        assertTrue(handler.containsHotSpot("v2") && handler.containsHotSpot("off1"));
        assertFalse(handler.containsHotSpot("v3"));
    }
}

/** The service that the param-flow rule names; a top-level type, since rule identities allow no '$'. */
interface Orders {
    String find(String user, int n) throws Exception;

    String ship(List<String> items) throws Exception;
}
