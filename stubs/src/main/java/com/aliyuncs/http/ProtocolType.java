// Stand-in for the cloud SDK's protocols.
package com.aliyuncs.http;

public enum ProtocolType {
    HTTP, HTTPS
}
