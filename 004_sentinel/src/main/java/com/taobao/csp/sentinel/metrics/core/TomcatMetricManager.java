/*
 * Reads Tomcat connector statistics over JMX and flattens them into a map keyed by connector name
 * plus a metric suffix. Request, processing-time and error counts come from GlobalRequestProcessor
 * MBeans, and thread counts from ThreadPool MBeans. The two lists are joined on each MBean's
 * unquoted name property.
 */
package com.taobao.csp.sentinel.metrics.core;

import com.alibaba.fastjson.JSON;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.metrics.objects.ConnectorGlobalStat;
import com.taobao.csp.sentinel.metrics.objects.ConnectorThreadStat;
import com.taobao.csp.sentinel.metrics.utils.JMXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class TomcatMetricManager {
	
	/**
	 * Wildcard patterns match this MBean type in any domain, with any other key properties.
	 */
	private static final String GLOBAL_REQUEST_PROCESSOR = "*:type=GlobalRequestProcessor,*";
	private static final String CONNECTOR_THREAD_POOL = "*:type=ThreadPool,*";
	/**
	 * Resolved once when the class loads and shared by every query.
	 */
	private static MBeanServer mbeanServer = JMXUtils.getMBeanServer();
	
	public static Map<String, Object> getTomcatMetricsStats(){
		Map<String, Object> resultsMap = new HashMap<String, Object>();
		List<ConnectorGlobalStat> statsLists = getGlobalConnectorStats();
		Map<String, ConnectorThreadStat> threadStatsMap = toMap(getConnectorThreadStats());
		for(ConnectorGlobalStat stat : statsLists){
			if(stat == null){
				continue;
			}
			String name = stat.getName();
			// Only names starting with http pass, such as http-nio-8080; a name starting with
			// https also starts with http.
			if(!name.startsWith("http") && !name.startsWith("https")){
				continue;
			}
			// For connector http-nio-8080 this adds keys like http-nio-8080-totalRequestCount:
			// five keys when a same-named thread pool exists, otherwise three.
			resultsMap.put(name + "-totalRequestCount", stat.getRequestCount());
			resultsMap.put(name + "-totalProcessingTime", stat.getProcessingTime());
			resultsMap.put(name + "-totalErrorCount", stat.getErrorCount());
			ConnectorThreadStat threadStat = threadStatsMap.get(name);
			// Thread keys are added only when a ThreadPool MBean with the same name was found.
			if(threadStat != null){
				resultsMap.put(name + "-busyThreadCount", threadStat.getThreadBusy());
				resultsMap.put(name + "-totalThreadCount", threadStat.getThreadCount());
			}
		}
		return resultsMap;
	}
	
	public static List<ConnectorGlobalStat> getGlobalConnectorStats() {
		ObjectName[] connectorNames = JMXUtils
				.getObjectNames(JMXUtils.createObjectName(GLOBAL_REQUEST_PROCESSOR));
		// Without matching MBeans, for example outside Tomcat, an empty list is returned rather
		// than null, so callers can loop directly.
		if (connectorNames == null || connectorNames.length < 1) {
			return new ArrayList<ConnectorGlobalStat>(0);
		}
		List<ConnectorGlobalStat> statsList = new ArrayList<ConnectorGlobalStat>();
		for (ObjectName connectorName : connectorNames) {
			try {
				String name = ObjectName
						.unquote(connectorName.getKeyProperty("name"));
				// The casts expect Integer and Long attributes; a missing or differently typed
				// attribute throws, and that connector is logged and skipped while the rest
				// continue.
				int errorCount = (Integer) mbeanServer.getAttribute(
						connectorName, "errorCount");
				long processingTime = (Long) mbeanServer.getAttribute(
						connectorName, "processingTime");
				int requestCount = (Integer) mbeanServer.getAttribute(
						connectorName, "requestCount");
				ConnectorGlobalStat globalStats = new ConnectorGlobalStat(name, errorCount,
						processingTime, requestCount);
				statsList.add(globalStats);
			} catch (Exception e) {
				RecordLog.info(
						"[TomcatMetricCollector] Get metrics error", e);
			}
		}
		return statsList;
	}

	public static List<ConnectorThreadStat> getConnectorThreadStats() {
		ObjectName[] connectorNames = JMXUtils
				.getObjectNames(JMXUtils.createObjectName(CONNECTOR_THREAD_POOL));
		if (connectorNames == null || connectorNames.length < 1) {
			return new ArrayList<ConnectorThreadStat>(0);
		}
		List<ConnectorThreadStat> threadStats = new ArrayList<ConnectorThreadStat>();
		for (ObjectName connectorName : connectorNames) {
			try {
				String name = ObjectName
						.unquote(connectorName.getKeyProperty("name"));
				// The same rule applies here: any failure reading one thread pool drops only that
				// pool from the list.
				int maxThreads = (Integer) mbeanServer.getAttribute(
						connectorName, "maxThreads");
				int threadBusy = (Integer) mbeanServer.getAttribute(
						connectorName, "currentThreadsBusy");
				ConnectorThreadStat threadStat = new ConnectorThreadStat(name,
						maxThreads, threadBusy);
				threadStats.add(threadStat);
			} catch (Exception e) {
				RecordLog.info(
						"[TomcatMetricCollector] Get metrics error", e);
			}
		}
		return threadStats;
	}
	
	private static Map<String, ConnectorThreadStat> toMap(List<ConnectorThreadStat> stats){
		if(stats == null){
			return new HashMap<String, ConnectorThreadStat>(0);
		}
		// If two stats share a name, the last one seen replaces the earlier one.
		Map<String, ConnectorThreadStat> results = new HashMap<String, ConnectorThreadStat>(stats.size());
		for(ConnectorThreadStat stat : stats){
			if(stat != null){
				results.put(stat.getName(), stat);
			}
		}
		return results;
	}
	
	/**
	 * Prints both raw lists as JSON, which shows which connector MBeans this JVM exposes.
	 */
	public static void main(String[] args) {
		System.out.println(JSON.toJSONString(getGlobalConnectorStats()));
		System.out.println(JSON.toJSONString(getConnectorThreadStats()));
	}

}
