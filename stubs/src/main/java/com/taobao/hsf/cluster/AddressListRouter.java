// Stand-in for the RPC framework's plain router: it answers the address list it was given.
package com.taobao.hsf.cluster;

import com.taobao.hsf.protocol.ServiceURL;

import java.util.ArrayList;
import java.util.List;

public class AddressListRouter implements Router {

    private String name;

    protected List<ServiceURL> serviceURLs = new ArrayList<ServiceURL>();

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
}
