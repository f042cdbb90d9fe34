// Stand-in for the RPC framework's TLS modes.
package com.taobao.hsf.tls;

public enum TlsMode {
    PERMISSIVE("permissive"), ENFORCING("enforcing"), DISABLED("disabled");

    private final String name;

    TlsMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
