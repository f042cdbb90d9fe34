// Stand-in for the RPC framework's API provider bean: the object that serves calls to its target.
package com.taobao.hsf.app.api.util;

public class HSFApiProviderBean {

    private Object target;

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }
}
