// Stand-in for the cache client: an in-memory store of values by namespace and key, for the cache group named by configId.
package com.taobao.tair;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TairManager {

    private String configId;
    private final Map<String, Object> store = new ConcurrentHashMap<String, Object>();

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public ResultCode put(int namespace, Serializable key, Serializable value) {
        store.put(namespace + ":" + key, value);
        return ResultCode.SUCCESS;
    }

    public Result<Object> get(int namespace, Serializable key) {
        Object value = store.get(namespace + ":" + key);
        return new Result<Object>(value == null ? ResultCode.DATANOTEXSITS : ResultCode.SUCCESS, value);
    }

    public ResultCode delete(int namespace, Serializable key) {
        return store.remove(namespace + ":" + key) == null ? ResultCode.DATANOTEXSITS : ResultCode.SUCCESS;
    }
}
