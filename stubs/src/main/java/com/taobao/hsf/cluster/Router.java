// Stand-in for the RPC framework's address router.
package com.taobao.hsf.cluster;

import com.taobao.hsf.protocol.ServiceURL;

import java.util.List;

public interface Router {

    void setName(String name);

    String getName();

    void setServiceURLs(List<ServiceURL> serviceURLs);

    List<ServiceURL> getServiceURLs();
}
