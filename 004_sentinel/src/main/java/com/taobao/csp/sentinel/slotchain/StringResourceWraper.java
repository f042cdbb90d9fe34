/*
 * Resource wrapper backed by one plain string, which is returned as both name and display name,
 * plus a caller-supplied type.
 */
package com.taobao.csp.sentinel.slotchain;

/**
 * ResourceWraper的String实现。
 */
public class StringResourceWraper extends ResourceWraper {

    private static final long serialVersionUID = 8197979913716875522L;

    private String s;

    private String type = "";

    public StringResourceWraper(String s, String type) {
        this.s = s;
        // The constructor overwrites the empty default, so type holds exactly what was passed,
        // null included.
        this.type = type;
    }

    @Override
    public String getName() {
        return s;
    }

    @Override
    public String getShowName() {
        return s;
    }

    @Override
    public String getType() {
        return type;
    }

}
