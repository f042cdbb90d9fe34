// Stand-in for the RPC framework's service metadata.
package com.taobao.hsf.model.metadata;

import com.taobao.hsf.tls.TlsConfig;

public class ServiceMetadata {

    private TlsConfig tlsConfig;

    public TlsConfig getTlsConfig() {
        return tlsConfig;
    }

    public void setTlsConfig(TlsConfig tlsConfig) {
        this.tlsConfig = tlsConfig;
    }
}
