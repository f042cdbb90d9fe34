/*
 * Turns the configured class names into Class objects once Spring has set its properties, keeping
 * them in the list BeanTypeAutoProxyCreator reads to choose which beans to proxy. Before
 * afterPropertiesSet runs, or when no names are configured, that list is empty.
 */
package com.taobao.csp.sentinel.entrypoint;

import com.taobao.csp.courier.RecordLog;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.CollectionUtils;

public class ProxyTypeHolder implements InitializingBean {

    private List<String> beanTypes;
    private List<Class<?>> proxyTypes = new ArrayList<Class<?>>();

    public List<Class<?>> getProxyTypes() {
        return proxyTypes;
    }

    public void setBeanTypes(List<String> beanTypes) {
        this.beanTypes = beanTypes;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (CollectionUtils.isEmpty(beanTypes)) {
            RecordLog.info("TraceProxyTypeHolder has no proxyTypes");
            return;
        }
        for (String beanType : beanTypes) {
            try {
                proxyTypes.add(Class.forName(beanType));
            } catch (Throwable e) {
                RecordLog.info("class named " + beanType + " is not found, so no bean of this type will be proxied.");
            }
        }
        RecordLog.info("TraceProxyTypeHolder contains " + proxyTypes);
    }
}
