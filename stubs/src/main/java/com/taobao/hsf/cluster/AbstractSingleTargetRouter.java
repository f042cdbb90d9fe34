// Stand-in for the RPC framework's base of a router that picks one sub-router per invocation.
package com.taobao.hsf.cluster;

import com.taobao.hsf.invocation.Invocation;
import com.taobao.hsf.model.metadata.ServiceMetadata;

public abstract class AbstractSingleTargetRouter extends AddressListRouter {

    protected RouterFactory routerFactory;

    protected ServiceMetadata serviceMetadata;

    public void setRouterFactory(RouterFactory routerFactory) {
        this.routerFactory = routerFactory;
    }

    public void setServiceMetadata(ServiceMetadata serviceMetadata) {
        this.serviceMetadata = serviceMetadata;
    }

    protected abstract Router selectRouter(Invocation invocation);
}
