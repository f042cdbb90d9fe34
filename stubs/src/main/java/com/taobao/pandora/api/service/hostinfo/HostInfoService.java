// Stand-in for the plug-in container's host information service.
package com.taobao.pandora.api.service.hostinfo;

public interface HostInfoService {

    HostType getHostType();
}
