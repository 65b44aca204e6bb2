package com.apptimize;

import static org.junit.Assert.assertEquals;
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
    public void crashMarkerLeftByARunExcludesTheUserOnTheNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileUtils.configure(StorageLocation.of(context));
        Config config = new Config(null);

        // a run that ends normally removes its marker: the user stays allowed
        ConfigCache first = new ConfigCache(context, config, true, false);
        assertTrue(first.isAllowed());
        assertTrue(first.writeCache("running"));
        first.deleteCacheFile();
        assertTrue(new ConfigCache(context, config, true, false).isAllowed());

        // a run that dies leaves its marker: the next start excludes the user and reports why
        assertTrue(new ConfigCache(context, config, true, false).writeCache("running"));
        ConfigCache next = new ConfigCache(context, config, true, false);
        assertFalse(next.isAllowed());
        assertEquals(null, next.readCacheFile());
        next.reportToAnalytics(config);
        assertTrue(config.getTracker().getEntries().stream().anyMatch(e ->
                TrackingKeys.CACHE.equals(e.optString("key")) && e.optString("payload").contains("running")));
        assertFalse(new ConfigCache(context, config, true, false).isAllowed());
    }

    @Test
    public void serverConfigSwitchesPerUserLogging() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileUtils.configure(StorageLocation.of(context));
        Config config = new Config(null);
        String user = FileUtils.getUserId();

        ConfigCache cache = new ConfigCache(context, config, false, true);
        assertFalse(cache.log(ApptimizeOptions.LogLevel.INFO, "T", "quiet"));
        cache.applyServerConfig(new JSONObject()
                .put("debugLogUsers", new JSONArray().put(user))
                .put("debugLogUsersNow", new JSONArray().put(user)));
        assertTrue(cache.log(ApptimizeOptions.LogLevel.INFO, "T", "loud"));

        // the saved list turns logging on for this user at the next start
        assertTrue(new ConfigCache(context, config, false, true).isEnabled());
    }
}
