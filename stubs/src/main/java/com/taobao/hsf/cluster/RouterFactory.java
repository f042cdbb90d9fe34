// Stand-in for the RPC framework's router factory.
package com.taobao.hsf.cluster;

public interface RouterFactory {

    Router createRouter();
}
