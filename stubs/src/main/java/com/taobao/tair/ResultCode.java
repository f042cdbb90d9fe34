// Stand-in for the cache client's result code of a write or delete.
package com.taobao.tair;

public class ResultCode {

    public static final ResultCode SUCCESS = new ResultCode(0, "success");
    public static final ResultCode DATANOTEXSITS = new ResultCode(1, "data not exists");

    private final int code;
    private final String message;

    public ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String toString() {
        return code + ":" + message;
    }
}
