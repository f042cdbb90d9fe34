package com.taobao.csp.switchcenter.bean;

/**
 * What the commands answer about a switch: its declaration, its type as text and its current value
 * as text.
 */
public class SwitchWrapper {

    private final Switch s;
    private final String type;

    public SwitchWrapper(Switch s, String type) {
        this.s = s;
        this.type = type;
    }

    public String getName() {
        return s.getName();
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return s.getStrValue();
    }

    public String getDes() {
        return s.getAppSwitch().des();
    }

    public Switch.Level getLevel() {
        return s.getAppSwitch().level();
    }

    public String getValueDes() {
        return s.getAppSwitch().valueDes();
    }

    public String[] getValues() {
        return s.getAppSwitch().values();
    }

    public String[] getTags() {
        return s.getAppSwitch().tags();
    }

    public long getLastModifiedTime() {
        return s.getLastModifiedTime();
    }
}
