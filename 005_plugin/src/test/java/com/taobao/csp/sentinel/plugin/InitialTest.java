/*
 * Checks that Initial permits start-up based on the host type read from the HostInfoService in the
 * Context: one host type is refused and another is allowed.
 */
package com.taobao.csp.sentinel.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.hostinfo.HostInfoService;
import com.taobao.pandora.api.service.hostinfo.HostType;

import org.junit.Test;

public class InitialTest {

    /**
     * Builds a fresh Context holding a HostInfoService that always reports the given type.
     */
    private static Context hostOf(final HostType type) {
        Context context = new Context();
        context.putService(HostInfoService.class, new HostInfoService() {
            public HostType getHostType() {
                return type;
            }
        });
        return context;
    }

    @Test
    public void refusesJbossAndAllowsOtherHosts() {
        assertFalse(new Initial().permitStartup(hostOf(HostType.JBOSS)));
        assertTrue(new Initial().permitStartup(hostOf(HostType.TOMCAT)));
    }
}
