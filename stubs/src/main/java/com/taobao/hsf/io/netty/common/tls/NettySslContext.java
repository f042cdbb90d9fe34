// Stand-in for the RPC framework's holder of a service's client SSL context.
package com.taobao.hsf.io.netty.common.tls;

import com.taobao.hsf.tls.TlsConfig;

import io.netty.handler.ssl.SslContext;

public class NettySslContext {

    private final TlsConfig tlsConfig;

    private final SslContext clientSslContext;

    public NettySslContext(TlsConfig tlsConfig, SslContext clientSslContext) {
        this.tlsConfig = tlsConfig;
        this.clientSslContext = clientSslContext;
    }

    public TlsConfig getTlsConfig() {
        return tlsConfig;
    }

    public SslContext getClientSslContext() {
        return clientSslContext;
    }
}
