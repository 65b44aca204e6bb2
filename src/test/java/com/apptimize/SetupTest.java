/*
 * Checks that Apptimize.setup refuses a properties set holding an unrecognised key and that a
 * later setup with valid properties succeeds. After the refusal there is no core, the log names
 * the key and getters return the caller's default. After the second setup the core exists, the
 * app's metadata was fetched and its values are served. Both calls use the one server that
 * SdkFixture.server starts, so the metadata is registered before either setup runs.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.apptimize.stubs.MetadataServer;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Test
    public void setupRefusesAWrongPropertyByNameThenStartsAndAppliesTheMetadata() throws Exception {
        // The server is taken directly instead of through setUp, because setUp throws when the
        // metadata is never applied, and that is the expected result of this first call.
        MetadataServer server = SdkFixture.server(FacadeTest.METADATA);
        Properties wrong = new Properties();
        wrong.setProperty("sdk_bogus", "1");
        Apptimize.setup(RuntimeEnvironment.getApplication(), SdkFixture.APP_KEY,
                new ApptimizeOptions().setServerBaseUrl(server.getAddress()), wrong);
        // Idling drains the SDK thread and the main looper, so any work queued by the refused
        // setup has finished before the core is checked.
        SdkFixture.idle();
        assertNull(Apptimize.getCore());
        boolean named = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            named |= item.msg != null && item.msg.contains("unknown property: sdk_bogus");
        }
        assertTrue(named);
        // With no core, the getter falls back to the given default "Hi".
        assertEquals("Hi", Apptimize.getStringValue("welcome_text", "Hi"));

        Properties good = new Properties();
        good.setProperty("sdk_mode_short", "on");
        good.setProperty("sdk_refresh", "active");
        good.setProperty("sdk_sync_interval_ms", "1000");
        // setUp waits up to 10 s for the metadata latch, so the assertions below see the applied
        // metadata.
        SdkFixture.setUp(FacadeTest.METADATA, good);
        assertNotNull(Apptimize.getCore());
        // Request log entries read as method, path and status; the message lists every request if
        // the check fails.
        assertTrue(server.requests().toString(), server.requests().contains("GET " + SdkFixture.METADATA_PATH + " 200"));
        assertEquals("Hello!", Apptimize.getStringValue("welcome_text", "Hi"));
    }
}
