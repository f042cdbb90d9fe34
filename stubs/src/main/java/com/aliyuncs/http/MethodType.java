// Stand-in for the cloud SDK's HTTP methods.
package com.aliyuncs.http;

public enum MethodType {
    GET, POST
}
