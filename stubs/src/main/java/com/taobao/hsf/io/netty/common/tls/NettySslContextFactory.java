// Stand-in for the RPC framework's SSL context factory: a service with a TLS config gets a netty
// client context, built from its client certificate and key when both files exist.
package com.taobao.hsf.io.netty.common.tls;

import com.taobao.hsf.model.metadata.ServiceMetadata;
import com.taobao.hsf.tls.TlsConfig;

import io.netty.handler.ssl.SslContextBuilder;

import java.io.IOException;
import java.io.InputStream;

public class NettySslContextFactory {

    public static NettySslContext getNettySslContext(ServiceMetadata serviceMetadata) throws IOException {
        TlsConfig tlsConfig = serviceMetadata.getTlsConfig();
        if (tlsConfig == null) {
            return null;
        }
        SslContextBuilder builder = SslContextBuilder.forClient();
        InputStream cert = tlsConfig.clientCertInputStream();
        InputStream key = tlsConfig.clientKeyInputStream();
        try {
            if (cert != null && key != null) {
                builder.keyManager(cert, key);
            }
            return new NettySslContext(tlsConfig, builder.build());
        } finally {
            if (cert != null) {
                cert.close();
            }
            if (key != null) {
                key.close();
            }
        }
    }
}
