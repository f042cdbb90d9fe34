package com.taobao.csp.sentinel.util;

import com.taobao.csp.sentinel.slots.block.flow.TokensPerWindow;

import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Counts events in time buckets. A window is numberOfBuckets buckets of bucketSizeInMs; the rolling span is
 * interval windows. "Latest" figures cover the span up to now, the current bucket included; "stable" ones
 * cover the span of completed buckets, ending where the current bucket starts. Averages are per window
 * (per second for one-second windows).
 */
public class SentinelRollingNumber {

    private final int bucketSizeInMs;
    private final int numberOfBuckets;
    private final int interval;
    private final Bucket[] buckets;

    public SentinelRollingNumber(int bucketSizeInMs, int numberOfBuckets, int interval) {
        if (bucketSizeInMs <= 0 || numberOfBuckets <= 0 || interval <= 0) {
            throw new IllegalArgumentException("bucket size, bucket count and interval must be positive: "
                + bucketSizeInMs + ", " + numberOfBuckets + ", " + interval);
        }
        this.bucketSizeInMs = bucketSizeInMs;
        this.numberOfBuckets = numberOfBuckets;
        this.interval = interval;
        // the span plus one window more, so the stable span and the last window stay readable
        this.buckets = new Bucket[numberOfBuckets * (interval + 1) + 1];
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = new Bucket();
        }
    }

    private long bucketStart(long time) {
        return time - time % bucketSizeInMs;
    }

    private Bucket bucketAt(long time) {
        long start = bucketStart(time);
        Bucket bucket = buckets[(int) ((time / bucketSizeInMs) % buckets.length)];
        if (bucket.start != start) {
            synchronized (bucket) {
                if (bucket.start != start) {
                    bucket.reset(start);
                }
            }
        }
        return bucket;
    }

    public void add(SentinelRollingNumberEvent event, long count) {
        bucketAt(System.currentTimeMillis()).values.addAndGet(event.ordinal(), count);
    }

    /** Sum of the buckets starting in [from, to). */
    private long sum(SentinelRollingNumberEvent event, long from, long to) {
        long sum = 0;
        for (Bucket bucket : buckets) {
            long start = bucket.start;
            if (start >= from && start < to) {
                sum += bucket.values.get(event.ordinal());
            }
        }
        return sum;
    }

    private long spanInMs() {
        return (long) bucketSizeInMs * numberOfBuckets * interval;
    }

    public long getLatestRollingSum(SentinelRollingNumberEvent event) {
        long end = bucketStart(System.currentTimeMillis()) + bucketSizeInMs;
        return sum(event, end - spanInMs(), end);
    }

    public double getLatestRollingAvg(SentinelRollingNumberEvent event) {
        return (double) getLatestRollingSum(event) / interval;
    }

    public long getStableRollingSum(SentinelRollingNumberEvent event) {
        long end = bucketStart(System.currentTimeMillis());
        return sum(event, end - spanInMs(), end);
    }

    public double getStableRollingAvg(SentinelRollingNumberEvent event) {
        return (double) getStableRollingSum(event) / interval;
    }

    /** Sum of the last completed window (the numberOfBuckets buckets before the current one). */
    public long lastPassReqQps(SentinelRollingNumberEvent event) {
        long end = bucketStart(System.currentTimeMillis());
        return sum(event, end - (long) bucketSizeInMs * numberOfBuckets, end);
    }

    /** The window up to now (sum) and the window before it (lastSeconds). */
    public TokensPerWindow tokenSumWithLastSecond(SentinelRollingNumberEvent event) {
        long end = bucketStart(System.currentTimeMillis()) + bucketSizeInMs;
        long window = (long) bucketSizeInMs * numberOfBuckets;
        TokensPerWindow tokens = new TokensPerWindow();
        tokens.sum = sum(event, end - window, end);
        tokens.lastSeconds = sum(event, end - 2 * window, end - window);
        return tokens;
    }

    public long getValueOfLatestBucket(SentinelRollingNumberEvent event) {
        return bucketAt(System.currentTimeMillis()).values.get(event.ordinal());
    }

    /** End time (ms) of the current bucket. */
    public long getLatestBucketEndTime() {
        return bucketStart(System.currentTimeMillis()) + bucketSizeInMs;
    }

    public int getBucketSizeInMilliseconds() {
        return bucketSizeInMs;
    }

    private static class Bucket {
        volatile long start = -1;
        final AtomicLongArray values = new AtomicLongArray(SentinelRollingNumberEvent.values().length);

        void reset(long newStart) {
            for (int i = 0; i < values.length(); i++) {
                values.set(i, 0);
            }
            start = newStart;
        }
    }
}
