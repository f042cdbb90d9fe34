package com.taobao.csp.switchcenter.bean;

/**
 * A record of the config store's persistence list: which switch was changed and when.
 */
public class PersistenceSwitch {

    private String name;
    private long lastModifiedTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
