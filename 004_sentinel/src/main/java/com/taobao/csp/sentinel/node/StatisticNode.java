/*
 * Counts one node's traffic in two rolling windows. A one-second window of sampleCount buckets
 * feeds rates, response time and token readings, and a one-minute window of six ten-second buckets
 * feeds the request and exception totals. Each recording method writes one event into one window,
 * so a reader sees a count only when its writer targets that same window and event. Only the
 * windows are transient; the thread count and the snapshot are serialized.
 */
package com.taobao.csp.sentinel.node;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.slots.block.flow.TokensPerWindow;
import com.taobao.csp.sentinel.util.FlowIntervalUtil;
import com.taobao.csp.sentinel.util.SampleCountUtil;
import com.taobao.csp.sentinel.util.SentinelRollingNumber;
import com.taobao.csp.sentinel.util.SentinelRollingNumberEvent;

import java.util.concurrent.atomic.AtomicInteger;

public class StatisticNode implements Node{

    private static final long serialVersionUID = -1446923746785542429L;

    /**
     * Bucket length is 1000 / sampleCount in integer milliseconds, so a sampleCount of 2 gives two
     * 500 ms buckets and 3 gives three 333 ms buckets; a sampleCount of 0 throws here during
     * construction.
     */
    private transient SentinelRollingNumber rollingCounterInSecond = new SentinelRollingNumber(1000 / SampleCountUtil.sampleCount, SampleCountUtil.sampleCount, FlowIntervalUtil.INTERVAL);
    /**
     * 1分钟6个bucket，每个bucket十秒
     */
    private transient SentinelRollingNumber rollingCounterInMinute = new SentinelRollingNumber(10000, 6 ,1);

    /**
     * Not transient, so the live count travels with a serialized node; each increaseThreadNum()
     * needs a matching decreaseThreadNum().
     */
    private AtomicInteger curThreadNum = new AtomicInteger(0);

    /** A serializable copy of the figures, taken by setCounters() before the node is sent to a client. */
    private NodeCounters counters;

    public void setCounters() {
        counters = new NodeCounters(this);
    }

    public NodeCounters getCounters() {
        return counters;
    }

    /**
     * Replaces the per-second window with a fresh empty one sized from the current sampleCount,
     * dropping every count it held; the minute window is left untouched.
     */
    public void resetRollingCounter() {
        try {
            int sampleCount = SampleCountUtil.sampleCount;
            int tokenTime = 1000/sampleCount;
            rollingCounterInSecond = new SentinelRollingNumber(tokenTime,sampleCount,FlowIntervalUtil.INTERVAL);
        } catch (Throwable e) {
            // A failed rebuild, such as a sampleCount of 0, is only logged and the old window
            // stays in use.
            RecordLog.info(e.getMessage(), e);
        }
        RecordLog.info("reset rolling counter" + FlowIntervalUtil.INTERVAL);
    }

    @Override
    public long totalRequest() {
        // Both terms come from the minute window, so only increaseBlockedRequest() and
        // increasePassRequest() feed this total, not the per-second recorders.
        return rollingCounterInMinute.getStableRollingSum(SentinelRollingNumberEvent.FLOW_BLOCKED) + rollingCounterInMinute.getStableRollingSum(SentinelRollingNumberEvent.REQUEST_PASSED);
    }

    @Override
    public long blockedRequest() {
        return rollingCounterInMinute.getStableRollingSum(SentinelRollingNumberEvent.FLOW_BLOCKED);
    }

    public long stableRequestSum(SentinelRollingNumberEvent type){
        return rollingCounterInSecond.getStableRollingSum(type);
    }

    public void addPassRequest(int count) {
        try {
            rollingCounterInSecond.add(SentinelRollingNumberEvent.REQUEST_PASSED, count);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public double blockedQps() {
        return rollingCounterInSecond.getStableRollingAvg(SentinelRollingNumberEvent.FLOW_BLOCKED);
    }

    @Override
    public double totalQps() {

        // Blocked is read with getStableRollingAvg while pass is read with getLatestRollingAvg, so
        // the two halves come from different views of the second window.
        return passQps() + blockedQps();
    }

    @Override
    public double exceptionQps() {
        return rollingCounterInSecond.getLatestRollingAvg(SentinelRollingNumberEvent.EXCEPTION_THROWN);
    }

    @Override
    public double totalException() {
        return rollingCounterInMinute.getLatestRollingAvg(SentinelRollingNumberEvent.EXCEPTION_THROWN);
    }

    @Override
    public double passQps() {
        // SUCCESS is written only by rt(), so this rate counts completions recorded there rather
        // than the admissions counted by passReqQps().
        return rollingCounterInSecond.getLatestRollingAvg(SentinelRollingNumberEvent.SUCCESS);
    }

    @Override
    public TokensPerWindow tokenSumWithLastSecond() {
        return rollingCounterInSecond.tokenSumWithLastSecond(SentinelRollingNumberEvent.REQUEST_PASSED);
    }

    @Override
    public double passReqQps() {
        return rollingCounterInSecond.getLatestRollingAvg(SentinelRollingNumberEvent.REQUEST_PASSED);
    }

    @Override
    public long passReqSum() {
        return rollingCounterInSecond.getLatestRollingSum(SentinelRollingNumberEvent.REQUEST_PASSED);
    }

    @Override
    public long lastPassReqQps() {
        return rollingCounterInSecond.lastPassReqQps(SentinelRollingNumberEvent.REQUEST_PASSED);
    }

    @Override
    public long getLatestBucketEndTime() {
        return rollingCounterInSecond.getLatestBucketEndTime();
    }

    @Override
    public double avgRt() {
        double successCount = rollingCounterInSecond.getLatestRollingAvg(SentinelRollingNumberEvent.SUCCESS);
        // Avoids dividing by zero: with no SUCCESS events the result is 0 rather than NaN or
        // infinity; an RT average of 300 over a SUCCESS average of 10 gives 30.
        if (successCount == 0) {
            return 0d;
        }
        return rollingCounterInSecond.getLatestRollingAvg(SentinelRollingNumberEvent.RT) / successCount;
    }

    @Override
    public int curThreadNum() {
        return curThreadNum.get();
    }

    public void increasePassRequest(int count) {
        rollingCounterInMinute.add(SentinelRollingNumberEvent.REQUEST_PASSED, count);
    }

    public void increaseBlockedRequest(int count) {
        rollingCounterInMinute.add(SentinelRollingNumberEvent.FLOW_BLOCKED, count);
    }

    public void rt(int rt, int count) {
        try {
            rollingCounterInSecond.add(SentinelRollingNumberEvent.SUCCESS, count);
            // RT accumulates the rt argument as given, not multiplied by count, which is why
            // avgRt() divides the RT figure by the SUCCESS figure.
            rollingCounterInSecond.add(SentinelRollingNumberEvent.RT, rt);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public void increaseBlockedQps(int count) {
        rollingCounterInSecond.add(SentinelRollingNumberEvent.FLOW_BLOCKED, count);
    }

    public void increaseExceptionQps(int count) {
        rollingCounterInSecond.add(SentinelRollingNumberEvent.EXCEPTION_THROWN, count);
    }

    public void increaseTotalException(int count) {
        rollingCounterInMinute.add(SentinelRollingNumberEvent.EXCEPTION_THROWN, count);
    }

    public void increaseThreadNum() {
        curThreadNum.incrementAndGet();
    }

    public void decreaseThreadNum() {
        curThreadNum.decrementAndGet();
    }

    @Override
    public int currentUseTokens(){
        // The latest bucket's long count is cast to int, so values above Integer.MAX_VALUE wrap.
        return (int) rollingCounterInSecond.getValueOfLatestBucket(SentinelRollingNumberEvent.REQUEST_PASSED);
    }

    @Override
    public long tokenTimeRange() {
        return rollingCounterInSecond.getBucketSizeInMilliseconds();
    }
}
