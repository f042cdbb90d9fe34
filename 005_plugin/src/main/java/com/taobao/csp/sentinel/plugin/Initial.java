/*
 * Decides whether the plugin may start by asking the context's host info service which container
 * it runs in.
 */
package com.taobao.csp.sentinel.plugin;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.Initializer;
import com.taobao.pandora.api.service.hostinfo.HostInfoService;
import com.taobao.pandora.api.service.hostinfo.HostType;

/*
 * 开启过程判断
 * disable on jboss
 */
public class Initial implements Initializer {

    @Override
    public boolean permitStartup(Context context) {
        HostInfoService hostInfoService =
                (HostInfoService)context.getService(HostInfoService.class);
        HostType hostType = hostInfoService.getHostType();
    
        // Only a JBoss host vetoes startup; any other host type, including unrecognized ones,
        // permits it.
        if (hostType == HostType.JBOSS) {
            return false;
        }
		return true;
	}
}
