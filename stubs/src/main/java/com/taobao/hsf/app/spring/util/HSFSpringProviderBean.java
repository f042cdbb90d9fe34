// Stand-in for the RPC framework's Spring provider bean: publishes its target under a service interface.
package com.taobao.hsf.app.spring.util;

public class HSFSpringProviderBean {

    private String serviceInterface;
    private Object target;

    public String getServiceInterface() {
        return serviceInterface;
    }

    public void setServiceInterface(String serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }
}
