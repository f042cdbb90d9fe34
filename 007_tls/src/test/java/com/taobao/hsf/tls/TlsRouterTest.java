/*
 * Tests the TLS router. Each test builds one from its own TlsConfig, a plain address-list router
 * factory and a list of service URLs. It then checks how the addresses are split into the
 * sub-routers encryptedTrafficRouter, unencryptedTrafficRouter and original, and which of them
 * selectRouter picks for an invocation's TLS config. Two cases are expected to end in
 * IllegalStateException.
 */
package com.taobao.hsf.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.taobao.hsf.cluster.AddressListRouter;
import com.taobao.hsf.cluster.Router;
import com.taobao.hsf.invocation.Invocation;
import com.taobao.hsf.model.metadata.ServiceMetadata;
import com.taobao.hsf.protocol.ServiceURL;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TlsRouterTest {

    /**
     * A null mode leaves that side unset, as several tests pass for the server mode.
     */
    private static TlsConfig config(TlsMode client, TlsMode server) {
        TlsConfig config = new TlsConfig();
        config.setClientTlsMode(client);
        config.setServerTlsMode(server);
        return config;
    }

    /**
     * own becomes the router's metadata config and may be null; each sub-router is built by
     * AddressListRouter::new over the URLs given here.
     */
    private static TlsRouter router(TlsConfig own, String... urls) {
        TlsRouter router = new TlsRouter();
        router.setRouterFactory(AddressListRouter::new);
        ServiceMetadata metadata = new ServiceMetadata();
        metadata.setTlsConfig(own);
        router.setServiceMetadata(metadata);
        List<ServiceURL> list = new ArrayList<ServiceURL>();
        for (String url : urls) {
            list.add(new ServiceURL(url));
        }
        router.setServiceURLs(list);
        return router;
    }

    /**
     * The invocation carries the caller's config in its own metadata; a null config is allowed.
     */
    private static Invocation call(TlsConfig config) {
        ServiceMetadata metadata = new ServiceMetadata();
        metadata.setTlsConfig(config);
        return new Invocation(metadata);
    }

    /**
     * Compares sub-routers by each ServiceURL's toString, which is expected to give back the
     * string it was built from.
     */
    private static List<String> names(Router router) {
        List<String> names = new ArrayList<String>();
        for (ServiceURL url : router.getServiceURLs()) {
            names.add(url.toString());
        }
        return names;
    }

    @Test
    public void splitsAddressesByTheirTlsMark() {
        // A permissive address goes into both split lists, an enforcing one only into the
        // encrypted list, and one with no _SSL mark only into the unencrypted list. So a and b are
        // encrypted, a and c unencrypted, and original keeps all three.
        TlsRouter router = router(config(TlsMode.ENFORCING, null),
                "a:12200?_SSL=permissive", "b:12200?_SSL=enforcing", "c:12200");
        assertEquals(Arrays.asList("a:12200?_SSL=permissive", "b:12200?_SSL=enforcing"),
                names(router.getSubRouterMap().get("encryptedTrafficRouter")));
        assertEquals(Arrays.asList("a:12200?_SSL=permissive", "c:12200"),
                names(router.getSubRouterMap().get("unencryptedTrafficRouter")));
        assertEquals(3, names(router.getSubRouterMap().get("original")).size());
    }

    @Test
    public void selectsTheRouterFromTheInvocationsTlsConfig() {
        // Expected picks: a client ENFORCING goes to encrypted, and so does client PERMISSIVE with
        // server ENFORCING. Client DISABLED goes to unencrypted; both PERMISSIVE, or no config at
        // all, go to original.
        TlsRouter router = router(config(TlsMode.ENFORCING, null), "a:1?_SSL=enforcing", "c:1");
        assertSame(router.getSubRouterMap().get("encryptedTrafficRouter"),
                router.selectRouter(call(config(TlsMode.ENFORCING, null))));
        assertSame(router.getSubRouterMap().get("encryptedTrafficRouter"),
                router.selectRouter(call(config(TlsMode.PERMISSIVE, TlsMode.ENFORCING))));
        assertSame(router.getSubRouterMap().get("unencryptedTrafficRouter"),
                router.selectRouter(call(config(TlsMode.DISABLED, null))));
        assertSame(router.getSubRouterMap().get("original"),
                router.selectRouter(call(config(TlsMode.PERMISSIVE, TlsMode.PERMISSIVE))));
        assertSame(router.getSubRouterMap().get("original"), router.selectRouter(call(null)));
    }

    @Test
    public void refusesEnforcedCallsWithoutClientContextOrCertificate() {
        // With no config of its own the router has no client TLS context, so an enforced call must
        // throw, while a DISABLED call still gets the unencrypted router.
        TlsRouter noContext = router(null, "a:1?_SSL=enforcing", "c:1");
        try {
            noContext.selectRouter(call(config(TlsMode.ENFORCING, null)));
            fail();
        } catch (IllegalStateException expected) {
        }
        assertSame(noContext.getSubRouterMap().get("unencryptedTrafficRouter"),
                noContext.selectRouter(call(config(TlsMode.DISABLED, null))));

        // The only encrypted address asks for tlsAuth and the router's config sets no certificate,
        // so a call that needs encryption is refused.
        TlsRouter authWithoutCert = router(config(TlsMode.ENFORCING, null), "a:1?_SSL=enforcing&tlsAuth=y", "c:1");
        try {
            authWithoutCert.selectRouter(call(config(TlsMode.PERMISSIVE, TlsMode.ENFORCING)));
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
