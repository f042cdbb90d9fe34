package com.taobao.csp.sentinel;

/**
 * The kind of a guarded resource; its name is the resource's type. CUSTOMIN, URL and HSFIN are inbound.
 */
public enum NodeType {
    CUSTOM, CUSTOMIN, URL, HSFIN, HSFOUT, AUTOPROXY, TAIR;

    /** Whether a resource of this type name is inbound traffic of the application. */
    public static boolean isInbound(String type) {
        return CUSTOMIN.name().equals(type) || URL.name().equals(type) || HSFIN.name().equals(type);
    }
}
