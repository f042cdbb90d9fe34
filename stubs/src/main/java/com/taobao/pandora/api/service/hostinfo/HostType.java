// Stand-in for the plug-in container's host kinds.
package com.taobao.pandora.api.service.hostinfo;

public enum HostType {
    JBOSS, TOMCAT, JETTY, UNKNOWN
}
