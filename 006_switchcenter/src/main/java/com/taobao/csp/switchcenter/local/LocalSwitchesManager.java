/*
 * Lets switch values be overridden from per-app JSON files in a directory under the user's home.
 * listen makes sure each app's file exists and registers a LocalSwitchesListener with the event
 * watcher. When that listener reports a change, valueChanges rereads and parses the file, diffs it
 * against the map last seen in configCache, sets only the changed switches, then stores the new
 * map. An app has no cache entry until its first change event.
 */
package com.taobao.csp.switchcenter.local;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.switchcenter.core.SwitchManager;
import com.taobao.csp.switchcenter.exception.SwitchCenterException;
import com.taobao.csp.switchcenter.local.core.Event;
import com.taobao.csp.switchcenter.local.core.EventManger;
import com.taobao.csp.switchcenter.local.core.Listener;
import com.taobao.csp.switchcenter.util.SwitchUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LocalSwitchesManager {

    /**
     * Built from the user.home system property; each app's file in this directory is named
     * appName.json.
     */
    private static final String SWITCH_FILE_ROOT = System.getProperty("user.home") + "/csp/switch";

    /**
     * Holds the last map read for each app. It is a plain HashMap written only by valueChanges.
     */
    private static Map<String/* AppName */, Map<String/* Switch name */, String/* value */>> configCache
            = new HashMap<String, Map<String,String>>();

    /**
     * An IOException from file creation propagates, which stops the loop and leaves the later apps
     * unwatched.
     */
    public static void listen(String... appNames) throws IOException {
        for (String appName : appNames) {
            String path = buildFilePath(appName);
            createFileIfNotExists(path);

            EventManger.watch(Event.ANY_ENVET, SWITCH_FILE_ROOT, buildFileName(appName), new Listener[] { new LocalSwitchesListener() });
        }
    }

    static void valueChanges(String appName) {
        Map<String, String> config = getLocalSwitches(appName);

        // names of switches whose value was modified.
        Set<String> diffKeys = SwitchUtil.compareConfigMap(config, configCache.get(appName));

        Iterator<String> iterator = diffKeys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = config.get(key);
            String adapterKey = SwitchUtil.adapterOldVersionKey(appName, key);
            // A failure on one key, including a false result turned into an exception, is logged
            // and the loop moves on to the next key.
            try {
                boolean result = SwitchManager.setValue(appName, adapterKey, value);
                if (!result) {
                    throw new SwitchCenterException("Update switch value from local file Exception.");
                }
            } catch (RuntimeException e) {
                RecordLog.info("AppName -- > " + appName + " update value from local file exception, ", e);
            }
        }
        // The new map is cached even when some keys failed to apply, and later diffs are taken
        // against it.
        configCache.put(appName, config);
    }

    private static String buildFilePath(String appName) {
        return SWITCH_FILE_ROOT + "/" + appName + ".json";
    }

    private static String buildFileName(String appName) {
        return appName + ".json";
    }

    private static void createRootDirIfNotExists() {
        File file = new File(SWITCH_FILE_ROOT);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * The result of mkdirs is not checked, so a missing directory surfaces as an IOException from
     * createNewFile.
     */
    private static void createFileIfNotExists(String path) throws IOException {
        createRootDirIfNotExists();
        File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /**
     * Lines are joined without separators, which does not change the meaning of the JSON. A
     * missing or unreadable file is logged and returns whatever was read, possibly nothing.
     */
    private static String getLocalSwitchString(String appName) {
        File file = new File(buildFilePath(appName));

        StringBuilder content = new StringBuilder();
        FileReader reader = null;
        BufferedReader br = null;
        try {
            reader = new FileReader(file);
            br = new BufferedReader(reader);

            String line = br.readLine();
            while (null != line) {
                content.append(line);
                line = br.readLine();
            }
        } catch (FileNotFoundException e) {
            RecordLog.info("local file not exits.");
        } catch (IOException e) {
            RecordLog.info("read switch file got error.");
        } finally {
            try {
                if (null != br) {
                    br.close();
                }
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException e) {
                RecordLog.info("close switch file got error, ", e);
            }
        }
        return content.toString();
    }

    /**
     * Any exception from parsing falls back to an empty map, so a malformed file behaves like a
     * file with no switches.
     */
    private static Map<String, String> getLocalSwitches(String appName) {
        try {
            return JSON.parseObject(getLocalSwitchString(appName), new TypeReference<Map<String, String>>() {
            });
        } catch (Exception e) {
            RecordLog.info("get local switch exception,", e);
        }
        return new HashMap<String, String>();
    }

}
