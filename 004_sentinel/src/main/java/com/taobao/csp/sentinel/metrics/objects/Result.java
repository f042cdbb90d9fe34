package com.taobao.csp.sentinel.metrics.objects;

/**
 * The answer of the metrics command: when it was taken, whether it succeeded, the data or the error message.
 */
public class Result<T> {

    private long timestamp;
    private boolean success;
    private String message;
    private T data;

    public Result(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
