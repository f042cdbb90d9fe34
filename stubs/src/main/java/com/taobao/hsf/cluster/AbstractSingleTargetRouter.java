// Stand-in for the RPC framework's base of a router that picks one sub-router per invocation.
package com.taobao.hsf.cluster;

import com.taobao.hsf.invocation.Invocation;
import com.taobao.hsf.model.metadata.ServiceMetadata;
import com.taobao.hsf.protocol.ServiceURL;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSingleTargetRouter implements Router {

    protected List<ServiceURL> serviceURLs = new ArrayList<ServiceURL>();

    protected RouterFactory routerFactory;

    protected ServiceMetadata serviceMetadata;

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setServiceURLs(List<ServiceURL> serviceURLs) {
        this.serviceURLs = new ArrayList<ServiceURL>(serviceURLs);
    }

    public List<ServiceURL> getServiceURLs() {
        return serviceURLs;
    }

    public void setRouterFactory(RouterFactory routerFactory) {
        this.routerFactory = routerFactory;
    }

    public void setServiceMetadata(ServiceMetadata serviceMetadata) {
        this.serviceMetadata = serviceMetadata;
    }

    protected abstract Router selectRouter(Invocation invocation);
}
