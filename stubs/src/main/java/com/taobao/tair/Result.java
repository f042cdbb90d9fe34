// Stand-in for the cache client's result of a read: the result code and the value found.
package com.taobao.tair;

public class Result<V> {

    private final ResultCode rc;
    private final V value;

    public Result(ResultCode rc, V value) {
        this.rc = rc;
        this.value = value;
    }

    public ResultCode getRc() {
        return rc;
    }

    public V getValue() {
        return value;
    }

    public boolean isSuccess() {
        return rc.isSuccess();
    }
}
