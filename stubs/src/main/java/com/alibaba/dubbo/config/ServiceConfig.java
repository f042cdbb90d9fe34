// Stand-in for the RPC framework's service config: the service object (ref) and the provider bean that serves it.
package com.alibaba.dubbo.config;

import com.taobao.hsf.app.api.util.HSFApiProviderBean;

public class ServiceConfig<T> {

    private T ref;
    private final HSFApiProviderBean providerBean = new HSFApiProviderBean();

    public T getRef() {
        return ref;
    }

    public void setRef(T ref) {
        this.ref = ref;
    }

    public HSFApiProviderBean getProviderBean() {
        return providerBean;
    }

    /** Hands the service object to the provider bean. */
    public void export() {
        providerBean.setTarget(ref);
    }
}
