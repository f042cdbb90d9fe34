/*
 * Gathers metrics for each MetricType into one map keyed by the type's name. The Tomcat, system
 * and HSF managers do the actual collection.
 */
package com.taobao.csp.sentinel.metrics.core;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.metrics.objects.MetricType;

import java.util.HashMap;
import java.util.Map;

public class MetricsManager {

	
	public static Map<String, Object> getMetricsStats(){
		Map<String, Object> metrics = new HashMap<String, Object>();
		for(MetricType type : MetricType.values()){
			String metricsName = type.getName();
			// Types with no branch below, or whose collector throws, still get an empty map under
			// their name.
			Map<String, Object> typeMetrics = new HashMap<String, Object>();
			try{
				if(type == MetricType.TOMCAT){
					typeMetrics = TomcatMetricManager.getTomcatMetricsStats();
				} else if(type == MetricType.SYSTEM){
					typeMetrics = SystemMetricManager.getSystemMetricsStats();
				} else if(type == MetricType.HSF){
					typeMetrics = HsfMetricsManager.getHsfMetricsStats();
				}
			} catch (Throwable e){
				RecordLog.info("Get " + type.getName() + " metrics error, ", e);
			}
			metrics.put(metricsName, typeMetrics);
		}
		return metrics;
	}

}
