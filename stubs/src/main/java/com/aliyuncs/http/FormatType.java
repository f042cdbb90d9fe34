// Stand-in for the cloud SDK's response formats.
package com.aliyuncs.http;

public enum FormatType {
    JSON, XML
}
