/*
 * Base for values backed by one Diamond config entry (dataId in a fixed group). Subclasses turn
 * the raw text into T. init fetches the entry, subscribes for pushes and parses it into value.
 * Each push re-parses it, and registered listeners are told through configSourceLoaded or
 * updateSource. Errors anywhere are logged and leave value as it was.
 */
package com.taobao.csp.sentinel.properties;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.slots.block.RuleConstant;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DiamondProperty<T> implements SentinelProperty<T> {

	final String dataId;

	/**
	 * volatile so get on any thread sees the latest replacement; parsers swap in new objects
	 * rather than editing this one.
	 */
	volatile T value;

	/**
	 * Keyed by app, so registering a second listener for the same app replaces the first.
	 */
	Map<String, PropertyListener<T>> listeners = new ConcurrentHashMap<String, PropertyListener<T>>();

	@Override
	public void registerListener(String app, PropertyListener<T> listener) {
		try {
			listeners.put(app, listener);

			Collection<PropertyListener<T>> values = listeners.values();
			
			// Fetches the entry again (5 s timeout) instead of reusing value. Then every
			// registered listener, not just the new one, receives configSourceLoaded.
			String conf = Diamond.getConfig(dataId, RuleConstant.DIAMOND_GROUP, 5000L);
            
			value = parseDiamondConfiguration(conf, value);

			for (PropertyListener<T> valueListener : values) {
				valueListener.configSourceLoaded(value);
			}
		} catch (Throwable e) {
			RecordLog.info(dataId + " register exception", e);
		}
	}

	public DiamondProperty(String dataId, T defaultValue) {
		this.dataId = dataId;
		this.value = defaultValue;
	}

	public DiamondProperty(String dataId) {
		this.dataId = dataId;
	}

	@Override
	public T get() {
		return this.value;
	}

	/**
	 * Push path: parses onto the current value and sends updateSource to every listener, even when
	 * the parser returned the unchanged oldValue.
	 */
	ManagerListener listener = new ManagerListenerAdapter() {
		public void receiveConfigInfo(final String conf) {
			try {
				value = parseDiamondConfiguration(conf, value);

				Collection<PropertyListener<T>> values = listeners.values();
				for (PropertyListener<T> listener : values) {
					listener.updateSource(value);
				}
			} catch (Throwable e) {
				RecordLog.info(dataId + " receive exception", e);
			}
		}
	};

	public void init() {
		String conf = null;
		try {
            
			// The fetch happens before the listener is added, and the result is parsed onto the
			// default value from the constructor.
			conf = Diamond.getConfig(dataId, RuleConstant.DIAMOND_GROUP, 5000L);

			Diamond.addListener(dataId, RuleConstant.DIAMOND_GROUP, listener);
			
			RecordLog.info(dataId + " init conf.\n" +  conf);
            
			value = parseDiamondConfiguration(conf, value);

			Collection<PropertyListener<T>> values = listeners.values();
			for (PropertyListener<T> listener : values) {
				listener.configSourceLoaded(value);
			}
		} catch (Throwable e) {
			RecordLog.info(dataId + " conf exception", e);
		}
	}

	/**
	 * Drops all listeners and stops pushes; value keeps its last contents.
	 */
	public void clear() {
		this.listeners.clear();
		Diamond.removeListener(dataId, RuleConstant.DIAMOND_GROUP, listener);
	}

	/**
	 * Gets the raw text, which may be null or blank, and the current value. It returns the value
	 * to store: returning oldValue keeps it, and throwing keeps it too.
	 */
	protected abstract T parseDiamondConfiguration(String conf, T oldValue);

}
