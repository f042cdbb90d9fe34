/*
 * Checks how switch values published to the config store reach registered switches.
 * initPersistenceSwitch applies the stored values at start, including a key given by field name
 * alone. Later pushes change a switch only when its persistence record is newer than the switch's
 * last change. A stored value the field cannot take makes start-up throw SwitchCenterError, naming
 * the switch.
 */
package com.taobao.csp.switchcenter;

import com.alibaba.fastjson.JSON;
import com.taobao.csp.switchcenter.annotation.AppSwitch;
import com.taobao.csp.switchcenter.bean.Switch;
import com.taobao.csp.switchcenter.core.SwitchManager;
import com.taobao.csp.switchcenter.diamond.Diamond;
import com.taobao.csp.switchcenter.diamond.DiamondManager;
import com.taobao.csp.switchcenter.exception.SwitchCenterError;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Switch values kept in the config store stand-in.
 */
public class DiamondSyncTest {

    public static class Stored {
        @AppSwitch(des = "size", level = Switch.Level.p2)
        public static int size = 1;
        @AppSwitch(des = "mode", level = Switch.Level.p3)
        public static String mode = "a";
    }

    /**
     * Publishes, as one JSON map in the persistence group, a persistence record for Stored.size
     * dated modified together with its new text value.
     */
    static void publish(String app, long modified, String size) {
        Map<String, String> config = new HashMap<String, String>();
        config.put(DiamondManager.PERSISTENCE_SWITCH_ID, "[{\"name\":\"Stored.size\",\"lastModifiedTime\":" + modified + "}]");
        config.put("Stored.size", size);
        assertTrue(Diamond.publishAppConfig(app, DiamondManager.PERSISTENCE_GROUP, JSON.toJSONString(config)));
    }

    @Test
    public void storedValuesApplyAndOnlyNewerPushesChangeThem() throws Exception {
        SwitchCommandTest.freeCommandPort();
        // nanoTime in the app name keeps each test's switches apart, because the container is
        // static and keyed by app.
        String app = "storeApp" + System.nanoTime();
        SwitchManager.register(app, Stored.class);
        // "size" has no namespace and must resolve to Stored.size.
        Diamond.publishAppConfig(app, DiamondManager.PERSISTENCE_GROUP, "{\"size\":\"5\",\"Stored.mode\":\"b\"}");
        DiamondManager.initPersistenceSwitch(app, Stored.class);
        assertEquals(5, Stored.size);
        assertEquals("b", Stored.mode);

        // The record is dated a minute ahead, later than the switch's last change, so 7 applies.
        publish(app, System.currentTimeMillis() + 60000, "7");
        assertEquals(7, Stored.size);
        // A record dated 1 is older than the last change, so 9 is ignored.
        publish(app, 1, "9");
        assertEquals(7, Stored.size);
        // The record is newer, but "nine" is no int, so size keeps 7.
        publish(app, System.currentTimeMillis() + 120000, "nine");
        assertEquals(7, Stored.size);
    }

    @Test
    public void aStoredValueThatCantApplyEndsInError() throws Exception {
        SwitchCommandTest.freeCommandPort();
        String app = "badStoreApp" + System.nanoTime();
        SwitchManager.register(app, Stored.class);
        // "many" cannot convert to the int field.
        Diamond.publishAppConfig(app, DiamondManager.PERSISTENCE_GROUP, "{\"Stored.size\":\"many\"}");
        try {
            DiamondManager.initPersistenceSwitch(app, Stored.class);
            fail();
        } catch (SwitchCenterError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Stored.size"));
        }
    }
}
