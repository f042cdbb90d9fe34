// Stand-in for the RPC framework's TLS settings of a service: modes and the client certificate files.
package com.taobao.hsf.tls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TlsConfig {

    private TlsMode clientTlsMode;

    private TlsMode serverTlsMode;

    private String clientCertPath;

    private String clientKeyPath;

    public TlsMode getClientTlsMode() {
        return clientTlsMode;
    }

    public void setClientTlsMode(TlsMode clientTlsMode) {
        this.clientTlsMode = clientTlsMode;
    }

    public TlsMode getServerTlsMode() {
        return serverTlsMode;
    }

    public void setServerTlsMode(TlsMode serverTlsMode) {
        this.serverTlsMode = serverTlsMode;
    }

    public void setClientCertPath(String clientCertPath) {
        this.clientCertPath = clientCertPath;
    }

    public void setClientKeyPath(String clientKeyPath) {
        this.clientKeyPath = clientKeyPath;
    }

    public InputStream clientCertInputStream() throws IOException {
        return open(clientCertPath);
    }

    public InputStream clientKeyInputStream() throws IOException {
        return open(clientKeyPath);
    }

    private static InputStream open(String path) throws IOException {
        return path != null && new File(path).isFile() ? new FileInputStream(path) : null;
    }
}
