/*
 * Keeps process-wide running totals of call count, elapsed time, errors and blocks, separately for
 * provider and consumer sides, and reports them with a thread snapshot as one flat map. Request
 * threads update the totals through the static increase methods, while getHsfMetricsStats reads
 * each counter on its own. The eight values are therefore not one atomic snapshot. Nothing here
 * resets the counters, so they keep accumulating for the life of the JVM.
 */
package com.taobao.csp.sentinel.metrics.core;

import com.taobao.csp.courier.RecordLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class HsfMetricsManager {

	/**
	 * The system property holds the configured maximum pool size; 720 is used when it is absent or
	 * not a number.
	 */
	private static final String BIZ_MAXIMUM_POOL_SIZE_PROPERTY_NAME = "hsf.server.max.poolsize";
	private static final long DEFAULT_BIZ_MAXIMUM_POOL_SIZE = 720;
	/**
	 * Threads whose name contains this text are counted as business threads.
	 */
	private static final String HSF_THREAD_NAME_FEATURE = "HSFBizProcessor";
	/**
	 * Atomic counters let many threads add to the totals at once without locking.
	 */
	private static AtomicLong hsfProviderTotalInvokeCount = new AtomicLong(0);
	private static AtomicLong hsfProviderTotalElapseTime = new AtomicLong(0);
	private static AtomicLong hsfProviderTotalErrorCount = new AtomicLong(0);
	private static AtomicLong hsfProviderTotalBlockCount = new AtomicLong(0);
	
	private static AtomicLong hsfConsumerTotalInvokeCount = new AtomicLong(0);
	private static AtomicLong hsfConsumerTotalElapseTime = new AtomicLong(0);
	private static AtomicLong hsfConsumerTotalErrorCount = new AtomicLong(0);
	private static AtomicLong hsfConsumerTotalBlockCount = new AtomicLong(0);

	/**
	 * Builds a fresh map on each call, with eight counter entries plus bizMaximumPoolSize and
	 * bizPoolSize.
	 */
	public static Map<String, Object> getHsfMetricsStats() {
		Map<String, Object> hsfMetrics = new HashMap<String, Object>();
		getHsfProviderInvokeStats(hsfMetrics);
		getHsfConsumerInvokeStats(hsfMetrics);
		getHsfThreadStats(hsfMetrics);
		return hsfMetrics;
	}
	
	public static void increasePInvokeCount(){
		hsfProviderTotalInvokeCount.incrementAndGet();
	}
	
	/**
	 * Totals are sums, not averages; a reader divides elapsed time by invoke count, e.g. 500 ms
	 * over 10 calls gives 50 ms.
	 */
	public static void increasePInvokeTime(long timeMillis){
		hsfProviderTotalElapseTime.addAndGet(timeMillis);
	}
	
	public static void increasePErrorCount(){
		hsfProviderTotalErrorCount.incrementAndGet();
	}
	
	public static void increasePBlockCount(){
		hsfProviderTotalBlockCount.incrementAndGet();
	}
	
	public static void increaseCInvokeCount(){
		hsfConsumerTotalInvokeCount.incrementAndGet();
	}
	
	public static void increaseCInvokeTime(long timeMillis){
		hsfConsumerTotalElapseTime.addAndGet(timeMillis);
	}
	
	public static void increaseCErrorCount(){
		hsfConsumerTotalErrorCount.incrementAndGet();
	}
	
	public static void increaseCBlockCount(){
		hsfConsumerTotalBlockCount.incrementAndGet();
	}
	
	private static void getHsfProviderInvokeStats(Map<String, Object> hsfMetrics) {
		hsfMetrics.put("providerInvokeTotalCount", hsfProviderTotalInvokeCount.get());
		hsfMetrics.put("providerElapseTime", hsfProviderTotalElapseTime.get());
		hsfMetrics.put("providerErrorCount", hsfProviderTotalErrorCount.get());
		hsfMetrics.put("providerBlockCount", hsfProviderTotalBlockCount.get());
	}

	private static void getHsfConsumerInvokeStats(Map<String, Object> hsfMetrics) {
		hsfMetrics.put("consumerInvokeTotalCount", hsfConsumerTotalInvokeCount.get());
		hsfMetrics.put("consumerElapseTime", hsfConsumerTotalElapseTime.get());
		hsfMetrics.put("consumerErrorCount", hsfConsumerTotalErrorCount.get());
		hsfMetrics.put("consumerBlockCount", hsfConsumerTotalBlockCount.get());
	}

	private static void getHsfThreadStats(Map<String, Object> hsfMetrics) {
		long bizMaximumPoolSize = getHsfMaximumThreadPoolSize();
		long bizPoolSize = getHsfActiveThreadSize();
		hsfMetrics.put("bizMaximumPoolSize", bizMaximumPoolSize);
		hsfMetrics.put("bizPoolSize", bizPoolSize);
	}

	/**
	 * Scans every live thread in the JVM, so the cost grows with thread count. Only matching
	 * threads in the RUNNABLE or BLOCKED state are counted; WAITING and TIMED_WAITING ones are
	 * treated as idle.
	 */
	private static long getHsfActiveThreadSize() {
		long hsfThreadCount = 0;
		try {
			Set<Thread> threads = Thread.getAllStackTraces().keySet();
			for (Thread thread : threads) {
				if (thread != null && thread.getName().contains(HSF_THREAD_NAME_FEATURE)) {
					Thread.State state = thread.getState();
					if (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED) {
						hsfThreadCount++;
						continue;
					}
				}
			}
		} catch (Throwable e) {
			// Any error, such as a security manager refusing the thread listing, is logged, and
			// the count reached so far is returned.
			RecordLog.info("Count hsf thread size error, ", e);
		}
		return hsfThreadCount;
	}

	private static long getHsfMaximumThreadPoolSize() {
		// Returns null when the property is unset; Long.parseLong(null) then throws, and the catch
		// maps that to 720, as it does for a value like "abc".
		String maximumThreadPoolSize = System.getProperty(BIZ_MAXIMUM_POOL_SIZE_PROPERTY_NAME);
		try {
			return Long.parseLong(maximumThreadPoolSize);
		} catch (Throwable e) {
			return DEFAULT_BIZ_MAXIMUM_POOL_SIZE;
		}
	}

}
