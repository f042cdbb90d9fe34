package com.taobao.csp.switchcenter.bean;

/**
 * The JSON answer of a command: whether it succeeded and its data or message.
 */
public class Result<T> {

    private final boolean success;
    private final T data;

    public Result(T data) {
        this(true, data);
    }

    public Result(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
