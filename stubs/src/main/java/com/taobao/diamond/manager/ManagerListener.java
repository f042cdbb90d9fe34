// Stand-in for the config server client's listener interface: told of each new config value.
package com.taobao.diamond.manager;

import java.util.concurrent.Executor;

public interface ManagerListener {

    /** The executor that runs receiveConfigInfo, or null to run it in the publishing thread. */
    Executor getExecutor();

    void receiveConfigInfo(String configInfo);
}
