// Stand-in for the cloud SDK's client error: a failed call to the local KMS stand-in.
package com.aliyuncs.exceptions;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
