/*
 * Loads switch values from the diamond config service into the switch registry and keeps them
 * current through listeners. initPersistenceSwitch and subscribeMasterSwitch each fetch a group's
 * map, apply it with initPersistenceSwitchFromDiamond, then register a listener whose pushes go
 * through setValueFromDiamond. The initial load applies every matching key and throws if any set
 * fails. Pushed updates apply only the switches listed under PERSISTENCE_SWITCH_ID, and only when
 * they are newer than the current switch. appNamesSet records the apps that already have a
 * persistence-group listener.
 */
package com.taobao.csp.switchcenter.diamond;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.switchcenter.bean.PersistenceSwitch;
import com.taobao.csp.switchcenter.bean.Switch;
import com.taobao.csp.switchcenter.core.SwitchContainer;
import com.taobao.csp.switchcenter.core.SwitchManager;
import com.taobao.csp.switchcenter.exception.SwitchCenterError;
import com.taobao.csp.switchcenter.util.SwitchUtil;
import com.taobao.diamond.manager.ManagerListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class DiamondManager {

    public static final String PERSISTENCE_GROUP = System.getProperty("switch.diamond.group", "asp-switch");

    public static final String CLIENT_SWITCH_GROUP = "asp-switch-all";

    /**
     * This is a reserved key holding the decimal text of Long.MAX_VALUE. Its value is a JSON list
     * of PersistenceSwitch entries naming which other keys may be applied from pushes.
     */
    public static final String PERSISTENCE_SWITCH_ID = String.valueOf(Long.MAX_VALUE);

    /**
     * A plain HashSet with no locking, shared by every call to initPersistenceSwitch.
     */
    private static Set<String> appNamesSet = new HashSet<String>();

    /**
     * The config is applied before the listener check, so repeat calls reload the values without
     * adding a second listener. If applying throws SwitchCenterError, the listener is not
     * registered and the app is not recorded.
     */
    public static void initPersistenceSwitch(String appName, Class<?>... switchClasses) {
        Map<String, String> persistenceConfig = Diamond.getConfigByAppName(appName, DiamondManager.PERSISTENCE_GROUP);
        initPersistenceSwitchFromDiamond(appName, persistenceConfig, switchClasses);
        if (!appNamesSet.contains(appName)) {
            addSwitchValueChangerDiamondListener(appName, DiamondManager.PERSISTENCE_GROUP);
            appNamesSet.add(appName);
        }
    }

    /**
     * The dedup check here is the diamond client's own listener list for the client group rather
     * than appNamesSet. When any listener exists, the method returns without reloading values.
     */
    public static void subscribeMasterSwitch(String appName) {
        List<ManagerListener> listeners = com.taobao.diamond.client.Diamond.getListeners(appName, CLIENT_SWITCH_GROUP);
        if (null != listeners && listeners.size() > 0) {
            RecordLog.info("Diamond Listener exits, App --> " + appName);
            return;
        }

        Map<String, String> persistenceConfig = Diamond.getConfigByAppName(appName, DiamondManager.CLIENT_SWITCH_GROUP);
        // No switch classes are passed, so the field filter receives an empty array.
        initPersistenceSwitchFromDiamond(appName, persistenceConfig);
        addSwitchValueChangerDiamondListener(appName, DiamondManager.CLIENT_SWITCH_GROUP);
    }

    private static void addSwitchValueChangerDiamondListener(final String dataId, final String groupId) {
        com.taobao.diamond.client.Diamond.addListener(dataId, groupId, new ManagerListener() {
            public Executor getExecutor() {
                return null;
            }

            // A parse failure is logged and dropped, so a malformed push leaves the current values
            // in place.
            public void receiveConfigInfo(final String configInfo) {
                Map<String, String> switchConfig = null;
                try {
                    switchConfig = JSON.parseObject(configInfo, new TypeReference<Map<String, String>>() {
                    });
                    // dataId is used as the app name, because listeners are registered with the
                    // app name as dataId.
                    setValueFromDiamond(dataId, switchConfig);
                } catch (Exception e) {
                    RecordLog.info("Parse diamond config exception, ", e);
                }
            }
        });
    }

    /**
     * Parses the PERSISTENCE_SWITCH_ID entry as a list of PersistenceSwitch. For each entry it
     * takes the value stored under the entry's name and sets it on the switch found by the adapted
     * key, but only when the entry's lastModifiedTime is strictly greater than the switch's.
     * Example: entry time 100 against switch time 100 is skipped, while 101 is applied. Map keys
     * not named in the list are never applied.
     */
    private static void setValueFromDiamond(String appName, Map<String, String> switchConfig) {
        if (null == switchConfig) {
            return;
        }

        if (!switchConfig.containsKey(PERSISTENCE_SWITCH_ID)) {
            // if did not contains persist switch id, will return.
            return;
        }
        try {
            List<PersistenceSwitch> switchBeans = JSON.parseObject(switchConfig.get(PERSISTENCE_SWITCH_ID), new TypeReference<List<PersistenceSwitch>>() {
            });
            // Any exception inside the loop is caught below and stops the remaining entries.
            for (PersistenceSwitch persistBean : switchBeans) {
                if (null == persistBean) {
                    RecordLog.info("AppName --> " + appName + " persitence Bean is null.");
                    continue;
                }

                String key = persistBean.getName();
                // The value is looked up by the raw name, while the switch is looked up by the
                // adapted key.
                if (!switchConfig.containsKey(key)) {
                    RecordLog.info("AppName --> " + appName + " key --> " + key + " did not " + "config persistence value.");
                    continue;
                }
                String value = switchConfig.get(key);

                String adapterKey = SwitchUtil.adapterOldVersionKey(appName, key);
                Switch switchBean = SwitchManager.getSwitch(appName, adapterKey);
                if (null == switchBean) {
                    RecordLog.info("AppName --> " + appName + " key --> " + adapterKey + " switch did not " + "exits.");
                    continue;
                }

                if (persistBean.getLastModifiedTime() <= switchBean.getLastModifiedTime()) {
                    RecordLog.info("AppName --> " + appName + " key --> " + adapterKey + " modifiedTime wrong, " + "currentModifiedTime --> " + persistBean.getLastModifiedTime() + " , lastModifidTime "
                                           + "--> " + switchBean.getLastModifiedTime());
                    continue;
                }

                // The boolean result is only logged; a false result is neither retried nor raised
                // here.
                boolean result = SwitchManager.setValue(appName, adapterKey, value);
                RecordLog.info("App --> " + appName + " , switch --> " + key + " , update value " + "from diamond sucesss --> " + result);
            }
        } catch (Exception e) {
            RecordLog.info("Exception when parse persistence config, ", e);
        }
    }

    /**
     * Applies each key whose adapted form maps to a registered field inside switchClasses and has
     * a switch bean, adapting the value too. Keys that fail either check are skipped silently.
     * Keys whose set returns false are collected and reported together after the loop, so every
     * other key is still applied before the error is thrown. A null config is only logged.
     */
    private static void initPersistenceSwitchFromDiamond(String appName, Map<String, String> config, Class<?>... switchClasses) {
        if (null == config) {
            RecordLog.info("App --> " + appName + " configuration is null.");
            return;
        }

        Iterator<String> iterator = config.keySet().iterator();
        Map<String, String> errorConfigFields = new HashMap<String, String>();
        while (iterator.hasNext()) {
            String oldKey = iterator.next();
            String key = SwitchUtil.adapterOldVersionKey(appName, oldKey);
            Field field = SwitchContainer.getSwitchField(appName, key);

            if (null == field || !SwitchUtil.isFieldInClasses(field, switchClasses)) {
                continue;
            }
            Switch bean = SwitchContainer.getSwitchBean(appName, key);
            if (null == bean) {
                continue;
            }
            String value = SwitchUtil.adapterOldVersionValue(appName, key, config.get(oldKey));
            boolean result = SwitchManager.setValue(appName, key, value);
            String message = "App --> " + appName + " , switch --> " + key + " , update persist value " + "sucesss --> " + result;
            RecordLog.info(message);
            if (!result) {
                errorConfigFields.put(key, value);
            }
        }
        handleErrorConfigFields(appName, errorConfigFields);
    }

    /**
     * Builds one message with a header giving the count, then one line per failed key and value,
     * and throws SwitchCenterError. An empty or null map does nothing. Example: two failures give
     * a header reading "found 2 error config" followed by two lines.
     */
    private static void handleErrorConfigFields(String appName, Map<String, String> errorConfigFields) {
        if (null != errorConfigFields && errorConfigFields.size() >= 1) {
            String message = "[SwitchCenterError]App " + appName + ", found " + errorConfigFields.size() + " error config, More:[http://wiki.example/team/media/1194]";
            for (Map.Entry<String, String> entry : errorConfigFields.entrySet()) {
                message += ("\n[SwitchCenterError] " + entry.getKey() + ", error config:  " + entry.getValue());
            }
            RecordLog.info(message);
            throw new SwitchCenterError(message);
        }
    }

}
