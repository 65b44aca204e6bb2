/*
 * Checks that the server config can turn on logging for the current user: before it, an INFO line
 * is not written; after a config that lists the user under both debugLogUsers and
 * debugLogUsersNow, it is, and a fresh cache over the same storage starts enabled.
 */
package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {

    @Test
    public void serverConfigSwitchesPerUserLogging() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileUtils.configure(StorageLocation.of(context));
        Config config = new Config(null);
        String user = FileUtils.getUserId();

        ConfigCache cache = new ConfigCache(context, config, false, true);
        // log reports whether the line was written, so false here means logging starts off.
        assertFalse(cache.log(ApptimizeOptions.LogLevel.INFO, "T", "quiet"));
        cache.applyServerConfig(new JSONObject()
                .put("debugLogUsers", new JSONArray().put(user))
                .put("debugLogUsersNow", new JSONArray().put(user)));
        assertTrue(cache.log(ApptimizeOptions.LogLevel.INFO, "T", "loud"));

        // the saved list turns logging on for this user at the next start
        assertTrue(new ConfigCache(context, config, false, true).isEnabled());
    }
}
