// Stand-in for the JSON library's unchecked error (com.alibaba.fastjson.JSONException).
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }

    public JSONException(String message) {
        super(message);
    }
}
