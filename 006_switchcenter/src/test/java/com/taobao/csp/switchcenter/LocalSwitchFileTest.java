/*
 * Checks that a JSON file dropped into the app's local switch folder changes a registered switch
 * field. The test registers the switches under a fresh app name and starts listening while
 * user.home points at a temporary folder. It then writes the file and polls until the field takes
 * the new value.
 */
package com.taobao.csp.switchcenter;

import com.taobao.csp.switchcenter.annotation.AppSwitch;
import com.taobao.csp.switchcenter.bean.Switch;
import com.taobao.csp.switchcenter.core.SwitchManager;
import com.taobao.csp.switchcenter.local.LocalSwitchesManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * A local switch file under a temporary user.home.
 */
public class LocalSwitchFileTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    public static class Local {
        @AppSwitch(des = "level", level = Switch.Level.p4)
        public static long level = 1;
    }

    @Test
    public void writingTheAppFileChangesTheField() throws Exception {
        SwitchCommandTest.freeCommandPort();
        // The nanoTime suffix keeps the app name, and so its file name, apart from other
        // registrations in the same JVM.
        String app = "localApp" + System.nanoTime();
        SwitchManager.register(app, Local.class);
        String userHome = System.getProperty("user.home");
        // user.home is swapped only around listen, so the folder it resolves is the temporary one;
        // the finally puts the real value back even if listen throws.
        System.setProperty("user.home", home.getRoot().getPath());
        try {
            LocalSwitchesManager.listen(app);
        } finally {
            System.setProperty("user.home", userHome);
        }
        FileOutputStream out = new FileOutputStream(new File(home.getRoot(), "csp/switch/" + app + ".json"));
        // The value is sent as the JSON string "8" and must end up in the long field as 8.
        out.write("{\"Local.level\":\"8\"}".getBytes("UTF-8"));
        out.close();
        // The change arrives in the background rather than at once, so this polls up to 100 times
        // at 100 ms, about 10 seconds; the assert below reports it if the value never comes.
        for (int i = 0; i < 100 && Local.level != 8; i++) {
            Thread.sleep(100);
        }
        assertEquals(8, Local.level);
    }
}
