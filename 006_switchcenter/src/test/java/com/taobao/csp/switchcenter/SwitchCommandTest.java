/*
 * Drives the switch commands end to end over HTTP. One set of switch fields is registered once for
 * the class under a unique app name. Each test sends list, view, get, set, add, remove, monitor or
 * version requests to the command center on the loopback address, then checks the JSON text of the
 * answer and the static fields the command changed. The fields and the callback record are static
 * and registered once, so a value set by one test is still there in the next.
 */
package com.taobao.csp.switchcenter;

import com.taobao.csp.courier.CommandCenter;
import com.taobao.csp.switchcenter.annotation.AppSwitch;
import com.taobao.csp.switchcenter.bean.Switch;
import com.taobao.csp.switchcenter.core.SwitchCallback;
import com.taobao.csp.switchcenter.core.SwitchManager;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The switch commands over HTTP on the command center.
 */
public class SwitchCommandTest {

    static final String APP = "cmdApp" + System.nanoTime();

    /**
     * Old and new value from the last Changed callback; it stays null until the switch that names
     * that callback changes.
     */
    static Object[] called;

    public static class Changed implements SwitchCallback {
        public void callback(Object oldValue, Object newValue) {
            called = new Object[] { oldValue, newValue };
        }
    }

    /**
     * limit is package-private, yet list and view are expected to show it like the public fields.
     */
    public static class Switches {
        @AppSwitch(des = "on", level = Switch.Level.p1, callback = Changed.class)
        public static boolean on;
        @AppSwitch(des = "limit", level = Switch.Level.p2)
        static int limit = 3;
        @AppSwitch(des = "text", level = Switch.Level.p3)
        public static String text = "a";
        @AppSwitch(des = "ids", level = Switch.Level.p4)
        public static List<Integer> ids = new ArrayList<Integer>(Arrays.asList(1, 2));
        @AppSwitch(des = "quotas", level = Switch.Level.p4)
        public static Map<String, Long> quotas = new HashMap<String, Long>();
    }

    /** Every test class registers switches, so each points the command center at a free port first. */
    static void freeCommandPort() throws Exception {
        // Only the first caller picks a port; later test classes in the same JVM find the property
        // set and reuse it.
        if (System.getProperty(CommandCenter.PORT) == null) {
            // Port 0 makes the OS choose a free port; the socket is closed right away so the
            // command center can bind that port.
            ServerSocket socket = new ServerSocket(0);
            System.setProperty(CommandCenter.PORT, String.valueOf(socket.getLocalPort()));
            socket.close();
        }
    }

    @BeforeClass
    public static void register() throws Exception {
        freeCommandPort();
        SwitchManager.register(APP, Switches.class);
    }

    /**
     * Builds /command?appName=APP&k1=v1&... from name/value pairs, URL-encoding only the values;
     * call("get", "name", "text") asks /get?appName=cmdApp...&name=text. An odd number of params
     * runs past the array.
     */
    static String call(String command, String... params) throws Exception {
        StringBuilder query = new StringBuilder("appName=" + APP);
        for (int i = 0; i < params.length; i += 2) {
            query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        URL url = new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + System.getProperty(CommandCenter.PORT) + "/" + command + "?" + query);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // A refused command still answers 200; failure shows only as "success":false in the body,
        // which is why the tests read the text.
        assertEquals(200, conn.getResponseCode());
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads bytes to the end and decodes once, so a multi-byte UTF-8 character is never split
        // across reads.
        for (int b; (b = in.read()) >= 0;) {
            out.write(b);
        }
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void listAndViewShowEverySwitch() throws Exception {
        String list = call("list");
        assertTrue(list, list.startsWith("{\"success\":true"));
        // Generic field types are listed in short form, such as List<Integer> and Map<String,
        // Long>.
        for (String s : new String[] { "\"Switches.on\"", "\"boolean\"", "\"Switches.limit\"", "\"Switches.text\"", "\"List<Integer>\"", "\"Map<String, Long>\"" }) {
            assertTrue(list, list.contains(s));
        }
        String view = call("view");
        // Only the prefix is checked, because another test may have set limit to 42 before this
        // one runs.
        assertTrue(view, view.contains("Switches.limit (int, p2) = "));
        assertTrue(view, view.contains("Switches.ids (List<Integer>, p4) = [1,2]"));
    }

    @Test
    public void getAnswersTheValueByNameOrNamespace() throws Exception {
        // The namespace is the simple class name, and a bare name also finds the switch when no
        // namespace is given.
        assertTrue(call("get", "name", "text").contains("\"value\":\"a\""));
        assertTrue(call("get", "namespace", "Switches", "name", "text").contains("\"value\":\"a\""));
        // An unknown name is answered as a failure with "does not exist", and set reports the
        // same.
        String unknown = call("get", "name", "nope");
        assertTrue(unknown, unknown.contains("\"success\":false") && unknown.contains("does not exist"));
        assertTrue(call("set", "name", "nope", "value", "1").contains("does not exist"));
    }

    @Test
    public void setChangesTheFieldAndCallsBack() throws Exception {
        // The text "true" becomes the boolean, and Changed receives old false and new true.
        String answer = call("set", "name", "on", "value", "true");
        assertTrue(answer, answer.contains("\"success\":true"));
        assertTrue(Switches.on);
        assertEquals(Arrays.asList(false, true), Arrays.asList(called));
        call("set", "name", "limit", "value", "42");
        assertEquals(42, Switches.limit);
    }

    @Test
    public void aValueTheFieldCantTakeIsRefused() throws Exception {
        // "many" cannot become an int, so the set fails and limit keeps its value.
        String answer = call("set", "name", "limit", "value", "many");
        assertTrue(answer, answer.contains("\"success\":false"));
        int limit = Switches.limit;
        // A JSON object cannot fill a List field, so this set fails too; limit and the first two
        // ids must be untouched.
        assertTrue(call("set", "name", "ids", "value", "{}").contains("\"success\":false"));
        assertEquals(limit, Switches.limit);
        assertEquals(Arrays.asList(1, 2), Switches.ids.subList(0, 2));
        // "x" is not an Integer for ids, and text is a String, not a list or map, so both adds
        // fail.
        assertTrue(call("add", "name", "ids", "value", "x").contains("\"success\":false"));
        assertTrue(call("add", "name", "text", "value", "x").contains("\"success\":false"));
        // an empty item is refused too, and the list and map keep their items
        assertTrue(call("add", "name", "ids", "value", "").contains("\"success\":false"));
        assertTrue(call("add", "name", "quotas", "key", "", "value", "1").contains("\"success\":false"));
        // The refused empty item and empty key must leave no null or empty entry behind, and ids
        // must still read back.
        assertTrue(!Switches.ids.contains(null) && !Switches.quotas.containsKey(null) && !Switches.quotas.containsKey(""));
        assertTrue(call("get", "name", "ids").contains("\"success\":true"));
    }

    @Test
    public void addAndRemoveChangeMapAndListItems() throws Exception {
        // For the map the key comes apart from the value, and "5" is stored as Long 5.
        assertTrue(call("add", "name", "quotas", "key", "q", "value", "5").contains("\"success\":true"));
        assertEquals(Long.valueOf(5), Switches.quotas.get("q"));
        assertTrue(call("remove", "name", "quotas", "key", "q").contains("\"success\":true"));
        assertTrue(Switches.quotas.isEmpty());
        // Removing a key that is already gone is answered as a failure.
        assertTrue(call("remove", "name", "quotas", "key", "q").contains("\"success\":false"));
        call("add", "name", "ids", "value", "7");
        assertTrue(Switches.ids.contains(7));
        // The 7 is removed as a value, not as index 7, as the contains check afterwards shows.
        call("remove", "name", "ids", "value", "7");
        assertTrue(!Switches.ids.contains(7));
    }

    @Test
    public void monitorAndVersionAnswer() throws Exception {
        // Sets text first so the monitor has a change to report for it.
        call("set", "name", "text", "value", "b");
        String monitor = call("monitor");
        // The escaped quote shows the monitor data is JSON text inside the answer; text's entry
        // there must not read 0 after the set above.
        assertTrue(monitor, monitor.contains("Switches.text") && !monitor.contains("Switches.text\\\":0"));
        assertTrue(call("version").length() > 0);
    }
}
