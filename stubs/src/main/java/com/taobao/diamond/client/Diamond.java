// Stand-in for the config server client: an in-memory config store kept by data id and group in this JVM;
// publishing a config stores it and tells the listeners of that data id and group.
package com.taobao.diamond.client;

import com.taobao.diamond.manager.ManagerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class Diamond {

    private static final Map<String, String> configs = new ConcurrentHashMap<String, String>();
    private static final Map<String, List<ManagerListener>> listeners = new ConcurrentHashMap<String, List<ManagerListener>>();

    private static String key(String dataId, String group) {
        return group + "/" + dataId;
    }

    /** The stored config, or null when none was published. */
    public static String getConfig(String dataId, String group, long timeoutMs) throws IOException {
        return configs.get(key(dataId, group));
    }

    public static String getConfig(String dataId, String group, int feature, long timeoutMs) throws IOException {
        return getConfig(dataId, group, timeoutMs);
    }

    public static void addListener(String dataId, String group, ManagerListener listener) {
        List<ManagerListener> list = listeners.get(key(dataId, group));
        if (list == null) {
            synchronized (listeners) {
                list = listeners.get(key(dataId, group));
                if (list == null) {
                    list = new CopyOnWriteArrayList<ManagerListener>();
                    listeners.put(key(dataId, group), list);
                }
            }
        }
        list.add(listener);
    }

    public static void removeListener(String dataId, String group, ManagerListener listener) {
        List<ManagerListener> list = listeners.get(key(dataId, group));
        if (list != null) {
            list.remove(listener);
        }
    }

    public static List<ManagerListener> getListeners(String dataId, String group) {
        List<ManagerListener> list = listeners.get(key(dataId, group));
        return list == null ? new ArrayList<ManagerListener>() : new ArrayList<ManagerListener>(list);
    }

    /** Stores the config and tells every listener of the data id and group; false for a null config. */
    public static boolean publishSingle(String dataId, String group, final String content) {
        if (content == null) {
            return false;
        }
        configs.put(key(dataId, group), content);
        for (final ManagerListener listener : getListeners(dataId, group)) {
            Executor executor = listener.getExecutor();
            if (executor == null) {
                listener.receiveConfigInfo(content);
            } else {
                executor.execute(new Runnable() {
                    public void run() {
                        listener.receiveConfigInfo(content);
                    }
                });
            }
        }
        return true;
    }
}
