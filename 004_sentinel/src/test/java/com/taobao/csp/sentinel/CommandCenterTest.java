/*
 * Integration tests that start the command center once, drive traffic through guarded resources
 * and read it back over HTTP. start publishes a flow rule before init so that r-cmd-block blocks
 * every call. It then runs an embedded Tomcat, whose request figures the metrics command reports.
 * Counters are shared by all tests, so tests that need figures call traffic themselves instead of
 * relying on run order. stop shuts Tomcat down after the last test.
 */
package com.taobao.csp.sentinel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.csp.sentinel.node.ClusterNode;
import com.taobao.csp.sentinel.node.DefaultNode;
import com.taobao.csp.sentinel.slotchain.ResourceWraper;
import com.taobao.csp.sentinel.util.SentinelInitBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The command center started by SentinelInitBean, answering over HTTP from the live statistics. */
public class CommandCenterTest {

    private static Tomcat tomcat;

    @BeforeClass
    public static void start() throws Exception {
        // Published before init so the rule is in place when loading starts; with count 0 no call
        // of r-cmd-block passes, as traffic asserts.
        Sentinels.publish("-flow", "[{\"identity\":\"r-cmd-block\",\"count\":0,\"grade\":1}]");
        new SentinelInitBean().init();

        tomcat = new Tomcat();
        // A fresh temporary base directory under target for each run, so runs share no Tomcat work
        // files.
        tomcat.setBaseDir(Files.createTempDirectory(new File("target").toPath(), "tomcat").toString());
        // Port 0 lets the operating system pick a free port; the request below reads the chosen
        // port back from the connector.
        tomcat.setPort(0);
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "hello", new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                resp.getWriter().write("hello");
            }
        });
        context.addServletMappingDecoded("/", "hello");
        // getConnector creates the default connector; without it Tomcat would start with no port
        // bound.
        tomcat.getConnector();
        tomcat.start();
        // One finished request gives Tomcat a request count for systemStatusAndMetrics to find.
        read(new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + "/").openStream());
    }

    /** Calls the guarded resources, so the figures read next are not zero. */
    private static void traffic() {
        // All 3 calls of r-cmd pass and both calls of r-cmd-block are blocked, all from origin
        // appX in context ctx-cmd.
        assertEquals(3, Sentinels.passes("r-cmd", NodeType.CUSTOM, "ctx-cmd", "appX", 3));
        assertEquals(0, Sentinels.passes("r-cmd-block", NodeType.CUSTOM, "ctx-cmd", "appX", 2));
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop ends when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static byte[] get(String command) throws Exception {
        // Commands go to the command center's own port on the loopback address, not to Tomcat's
        // port.
        URL url = new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + Sentinels.PORT + "/" + command);
        return read(url.openStream());
    }

    private static String text(String command) throws Exception {
        return new String(get(command), "UTF-8");
    }

    private static Object object(String command) throws Exception {
        // Object commands answer with Java serialization, so the node classes must be on the test
        // classpath to be read back.
        return new ObjectInputStream(new ByteArrayInputStream(get(command))).readObject();
    }

    @Test
    public void humanCommandsShowTheTreeNodesAndOrigins() throws Exception {
        traffic();
        String tree = text("tree?type=root");
        // A pass qps of "pq:0.0" right after t:0 would mean the calls to r-cmd were not counted.
        assertTrue(tree, tree.contains("ctx-cmd") && tree.contains("-r-cmd(t:0 pq:") && !tree.contains("-r-cmd(t:0 pq:0.0"));
        String cnode = text("cnode?id=r-cmd");
        assertTrue(cnode, cnode.contains("r-cmd") && cnode.contains("r-cmd-block"));
        String origin = text("origin?id=r-cmd-block");
        assertTrue(origin, origin.contains("appX"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void objectCommandsSendTheNodesWithTheirCounters() throws Exception {
        traffic();
        Thread.sleep(200); // blocked qps counts completed buckets only
        Map<ResourceWraper, ClusterNode> nodes = (Map<ResourceWraper, ClusterNode>) object("fetchClusterNode");
        boolean found = false;
        for (Map.Entry<ResourceWraper, ClusterNode> e : nodes.entrySet()) {
            if (e.getKey().getName().equals("r-cmd")) {
                // Only the r-cmd entry decides the result; other resources in the map are skipped.
                found = e.getValue().getCounters().getPassReqQps() > 0;
            }
        }
        assertTrue(found);
        ClusterNode blocked = (ClusterNode) object("fetchClusterNodeById?id=r-cmd-block");
        assertTrue(blocked.getCounters().getBlockedQps() > 0);
        DefaultNode root = (DefaultNode) object("fetchTree?type=root");
        assertTrue(root.getChildList().size() >= 2);
        assertTrue(text("fetchSimpleClusterNode").startsWith("["));
        // The version arrives as data-stream chars of two bytes each, and exactly six are read for
        // "2.13.0".
        ObjectInputStream version = new ObjectInputStream(new ByteArrayInputStream(get("sentinelversion")));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(version.readChar());
        }
        assertEquals("2.13.0", sb.toString());
    }

    @Test
    public void switchTurnsTheGuardsOff() throws Exception {
        try {
            assertEquals("sentinel set switch value:false", text("switchSet?value=false"));
            assertEquals("sentinel switch value:false", text("switchGet"));
            // With the switch off, both calls pass in spite of the count-0 rule.
            assertEquals(2, Sentinels.passes("r-cmd-block", NodeType.CUSTOM, "ctx-off", "", 2));
        } finally {
            // Restored in finally, so a failed assertion does not leave the guards off for the
            // other tests in this JVM.
            text("switchSet?value=true");
        }
        assertTrue(Constants.ON);
        // With the switch back on, the rule blocks again.
        assertEquals(0, Sentinels.passes("r-cmd-block", NodeType.CUSTOM, "ctx-off", "", 1));
    }

    @Test
    public void systemStatusAndMetrics() throws Exception {
        JSONObject status = JSON.parseObject(text("fetchSystemStatus"));
        assertTrue(status.toString(), status.containsKey("A") && status.containsKey("M") && status.containsKey("rqps"));
        JSONObject metrics = null;
        Map<String, Object> tomcatFigures = null;
        String key = null;
        // Polls up to 20 times, 100 ms apart, until a key ending in -totalRequestCount shows at
        // least one request.
        for (int i = 0; i < 20 && (key == null || ((Number) tomcatFigures.get(key)).intValue() < 1); i++) {
            Thread.sleep(i == 0 ? 0 : 100); // Tomcat counts a request once it has finished it
            metrics = JSON.parseObject(text("metrics"));
            tomcatFigures = (Map<String, Object>) ((Map<String, Object>) metrics.get("data")).get("tomcat");
            for (String k : tomcatFigures.keySet()) {
                // Tomcat keys carry a prefix, so the key is found by its suffix; the last match
                // wins.
                key = k.endsWith("-totalRequestCount") ? k : key;
            }
        }
        assertEquals(Boolean.TRUE, metrics.get("success"));
        assertTrue(tomcatFigures.toString(), key != null && ((Number) tomcatFigures.get(key)).intValue() >= 1);
        // The thread-count key shares the prefix of the request-count key.
        assertTrue(tomcatFigures.containsKey(key.replace("totalRequestCount", "totalThreadCount")));
        assertTrue(((Map<?, ?>) ((Map<?, ?>) metrics.get("data")).get("system")).containsKey("availableProcessors"));
    }

    @Test
    public void unknownCommandIsRefused() throws Exception {
        URL url = new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + Sentinels.PORT + "/nothing");
        // getResponseCode reads the 404 status, where openStream would throw on an error response.
        assertEquals(404, ((HttpURLConnection) url.openConnection()).getResponseCode());
    }

    @Test
    public void blockedCallsReachTheBlockLogAndTheRecordLog() throws Exception {
        traffic();
        File blockLog = new File(Sentinels.HOME, "logs/csp/sentinel-block.log");
        // Block-log entries are fields joined by ',' and entries joined by '|': resource,
        // exception, the rule's limit app (default here) and origin appX.
        String expected = "|r-cmd-block,FlowException,default,appX|";
        // The block log is written once a second, so this waits up to about 3 s in 100 ms steps.
        for (int i = 0; i < 30 && !(blockLog.exists() && new String(Files.readAllBytes(blockLog.toPath()), "UTF-8").contains(expected)); i++) {
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(blockLog.toPath()), "UTF-8").contains(expected));
        String record = new String(Files.readAllBytes(new File(Sentinels.HOME, "logs/csp/sentinel-record.log").toPath()), "UTF-8");
        // The record log must hold the init message and no unexpected-exception line.
        assertTrue(record.contains("sentinel init done"));
        assertFalse(record.contains("sentinel unexpected exception"));
    }
}
