/*
 * Runs an embedded Tomcat on a free port with one echo servlet behind four URL filters, each on
 * its own path prefix, and drives it with HTTP requests through get. A blocked request is answered
 * with a 302 to the block page published for the request's host, so get does not follow redirects
 * and reports the Location instead. Each test publishes its own count-0 flow rules. Tests that
 * install a UrlClean or a ResourceHook through the static CallbackManager setters put the default
 * back in finally, since every filter reads those settings.
 */
package com.taobao.csp.sentinel.entrypoint;

import static org.junit.Assert.assertEquals;

import com.taobao.csp.sentinel.entrypoint.entrance.CommonFilter;
import com.taobao.csp.sentinel.entrypoint.entrance.CommonTotalFilter;
import com.taobao.csp.sentinel.entrypoint.entrance.WebXFilter;
import com.taobao.csp.sentinel.entrypoint.entrance.WebXTotalFilter;
import com.taobao.csp.sentinel.hook.HookTarget;
import com.taobao.csp.sentinel.slots.block.callbacks.CallbackManager;
import com.taobao.csp.sentinel.slots.block.callbacks.DefaultResourceHook;
import com.taobao.csp.sentinel.slots.block.callbacks.ResourceHook;
import com.taobao.csp.sentinel.slots.block.callbacks.DefaultUrlClean;
import com.taobao.csp.sentinel.slots.block.callbacks.UrlClean;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The URL guards in an embedded Tomcat, declared the way web.xml declares filters. */
public class WebFiltersTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static Tomcat tomcat;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        GuardFixtures.blockPage("localhost", "http://localhost/busy.htm");
        tomcat = new Tomcat();
        tomcat.setBaseDir(tmp.newFolder().getPath());
        // Port 0 lets the system choose a free port; the real port is read from the connector
        // after start.
        tomcat.setPort(0);
        Context ctx = tomcat.addContext("", null);
        Tomcat.addServlet(ctx, "echo", new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
                // Requests ending in /fail throw from the servlet, for the test that checks the
                // failure reaches the container.
                if (req.getRequestURI().endsWith("/fail")) {
                    throw new IllegalStateException("servlet failed");
                }
                resp.getWriter().print("ok " + req.getRequestURI());
            }
        });
        // The servlet takes every path; the filter mappings below decide which filter runs in
        // front of it.
        ctx.addServletMappingDecoded("/*", "echo");
        filter(ctx, CommonFilter.class, "/common/*");
        filter(ctx, CommonTotalFilter.class, "/total/*");
        filter(ctx, WebXFilter.class, "/webx/*");
        filter(ctx, WebXTotalFilter.class, "/webxtotal/*");
        // getConnector is called before start, so the connector exists and is started together
        // with the server.
        tomcat.getConnector();
        tomcat.start();
        port = tomcat.getConnector().getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private static void filter(Context ctx, Class<?> type, String pattern) {
        FilterDef def = new FilterDef();
        // The simple class name links the filter definition to its URL mapping, and Tomcat creates
        // the filter from the class name.
        def.setFilterName(type.getSimpleName());
        def.setFilterClass(type.getName());
        ctx.addFilterDef(def);
        FilterMap map = new FilterMap();
        map.setFilterName(type.getSimpleName());
        map.addURLPattern(pattern);
        ctx.addFilterMap(map);
    }

    private static String get(String host, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + path).openConnection();
        // Redirects are not followed, so a blocked request shows as 302 with its Location.
        c.setInstanceFollowRedirects(false);
        int code = c.getResponseCode();
        if (code == 302) {
            return "302 " + c.getHeaderField("Location");
        }
        // The \A delimiter reads the whole body as one token; for error codes getInputStream
        // throws, so the 500 case reads only the response code.
        return code + " " + new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void urlFiltersRedirectBlockedUrlsToTheDomainsBlockPage() throws Exception {
        // Three rules: a blocked path behind each of the common and webx filters, and a templated
        // item path that matches nothing until the URL is cleaned.
        GuardFixtures.flow("/common/blocked", "/webx/blocked", "/common/item/{id}");
        assertEquals("302 http://localhost/busy.htm", get("localhost", "/common/blocked"));
        assertEquals("302 http://localhost/busy.htm", get("localhost", "/webx/blocked"));
        // a domain without its own block page gets the default one
        assertEquals("302 http://www.taobao.com/home/wait.php", get("127.0.0.1", "/common/blocked"));
        assertEquals("200 ok /common/open", get("localhost", "/common/open"));
        assertEquals("200 ok /webx/open", get("localhost", "/webx/open"));
        // the total filters pass while their shared resource has no rule
        assertEquals("200 ok /total/a", get("localhost", "/total/a"));
        // Without a UrlClean the resource is the raw path /common/item/7, which no rule names, so
        // it passes.
        assertEquals("200 ok /common/item/7", get("localhost", "/common/item/7"));

        CallbackManager.setUrlClean(new UrlClean() {
            public String clean(String url) {
                // Replaces a trailing run of digits with {id}, so /common/item/7 becomes
                // /common/item/{id} and matches the rule.
                return url.replaceAll("/\\d+$", "/{id}");
            }
        });
        try {
            assertEquals("302 http://localhost/busy.htm", get("localhost", "/common/item/7"));
        } finally {
            CallbackManager.setUrlClean(new DefaultUrlClean());
        }
    }

    @Test
    public void hookedUrlPassesTheServletsFailureToTheContainer() throws Exception {
        // With no rules every request reaches the hook, which only calls through.
        GuardFixtures.flow();
        CallbackManager.setResourceHook(new ResourceHook() {
            public Object doHook(HookTarget target) throws Throwable {
                return target.call();
            }

            public boolean needHock(String name, String type) {
                return true;
            }
        });
        try {
            assertEquals("200 ok /common/open", get("localhost", "/common/open"));
            // The servlet's exception must reach Tomcat, which answers 500; the code is read
            // directly because get would throw when it reads an error body.
            assertEquals(500, ((HttpURLConnection) new URL("http://localhost:" + port + "/common/fail").openConnection()).getResponseCode());
        } finally {
            CallbackManager.setResourceHook(new DefaultResourceHook());
        }
    }

    @Test
    public void totalFiltersGuardAllTheirUrlsAsOneResource() throws Exception {
        // The total filters share one resource name for all their URLs, so one rule on it must
        // block both /total and /webxtotal, while a CommonFilter URL still passes.
        GuardFixtures.flow("totaol-url-request");
        assertEquals("302 http://localhost/busy.htm", get("localhost", "/total/a"));
        assertEquals("302 http://localhost/busy.htm", get("localhost", "/webxtotal/b"));
        assertEquals("200 ok /common/open", get("localhost", "/common/open"));
    }
}
