/*
 * Declares the statistics a node exposes. Read methods return request counts, per-second rates,
 * average response time, thread count and token-window figures. Mutators record passed, blocked,
 * exception and response-time events or change the thread count. The type extends Serializable, so
 * nodes can be written out.
 */
package com.taobao.csp.sentinel.node;

import com.taobao.csp.sentinel.slots.block.flow.TokensPerWindow;

import java.io.Serializable;

public interface Node extends Serializable{

    long totalRequest();

    long blockedRequest();

    double totalException();

    double passQps();

    double blockedQps();

    double totalQps();

    double passReqQps();

    double exceptionQps();

    double avgRt();

    int curThreadNum();

    int currentUseTokens();

    long tokenTimeRange();

    long lastPassReqQps();

    long passReqSum();

    long getLatestBucketEndTime();

    TokensPerWindow tokenSumWithLastSecond();

    void increaseBlockedRequest(int count);

    void increasePassRequest(int count);

    void increaseTotalException(int count);

    void addPassRequest(int count);

    void rt(int rt, int count);

    void increaseBlockedQps(int count);

    void increaseExceptionQps(int count);

    void increaseThreadNum();

    void decreaseThreadNum();
}
