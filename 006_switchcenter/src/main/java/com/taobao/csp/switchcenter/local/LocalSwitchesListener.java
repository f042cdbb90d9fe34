/*
 * Reacts to watch events on local switch files. On creation or modification it recovers the app
 * name from the file name and passes it to LocalSwitchesManager.valueChanges, which reapplies the
 * values. Deletion is only logged.
 */
package com.taobao.csp.switchcenter.local;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.switchcenter.local.core.Listener;
import com.taobao.csp.switchcenter.util.SwitchUtil;

public class LocalSwitchesListener implements Listener {

    public void fileCreated(String rootPath, String fileName) {
        RecordLog.info(rootPath + "/" + fileName + " created.");
        LocalSwitchesManager.valueChanges(SwitchUtil.getAppNameFromLocalSwitchFileName(fileName));
    }

    public void fileModified(String rootPath, String fileName) {
        RecordLog.info(rootPath + "/" + fileName + " modified.");
        LocalSwitchesManager.valueChanges(SwitchUtil.getAppNameFromLocalSwitchFileName(fileName));
    }

    /**
     * Deleting the file leaves the current switch values and the manager's cache unchanged.
     */
    public void fileDeleted(String rootPath, String fileName) {
        RecordLog.info(rootPath + "/" + fileName + " deleted.");
    }

}
