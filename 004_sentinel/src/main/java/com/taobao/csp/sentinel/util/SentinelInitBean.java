/*
 * Triggers Sentinel startup by reading Env.sph, which initializes the Env class, and logs the
 * result.
 */
package com.taobao.csp.sentinel.util;

import com.taobao.csp.courier.RecordLog;
import com.taobao.csp.sentinel.Env;
import com.taobao.csp.sentinel.Sph;

public class SentinelInitBean {

    /**
     * Any throwable, including one from toString, is logged instead of rethrown.
     */
    public void init() {
        try {
            Sph sph = Env.sph;
            RecordLog.info("sentinel init done, " + sph.toString());
        } catch (Throwable e) {
            RecordLog.info("sentinel init bean got error, ", e);
        }
    }

}
