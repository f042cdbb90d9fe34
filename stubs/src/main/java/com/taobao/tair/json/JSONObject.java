// Stand-in for the cache client's JSON helper: hands the work on to the JSON library stand-in.
package com.taobao.tair.json;

import com.alibaba.fastjson.JSON;

public class JSONObject {

    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }
}
