/*
 * Checks the crash guard of a debuggable app. It seeds stored metadata and a leftover start marker
 * as if an earlier start died, sets up with sdk_crash_guard, and expects the SDK off, the marker's
 * reason uploaded and this user refused. It then logs a tracked event and a diagnostic value, and
 * expects two files, with the event in only one.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.apptimize.stubs.MetadataServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Test
    public void debuggableAppWritesTraceAndDiagnosticFilesAndADeadStartExcludesTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // FLAG_DEBUGGABLE is what puts the SDK in the developer mode that writes the files checked
        // at the end.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // an earlier start stored the metadata; the start after it died and left its marker
        MetadataServer server = SdkFixture.server(FacadeTest.METADATA);
        // The metadata is stored under an experiment key, with the stub server's port filled in by
        // SdkFixture.withPort.
        new PersistentStore(app, "metadata").store(new JSONObject().put("experiment",
                new JSONObject(SdkFixture.withPort(server, FacadeTest.METADATA))).toString());
        FileUtils.configure(StorageLocation.of(app));
        new ConfigCache(app, new Config(null), true, false).writeCache("start did not finish");
        // The marker is the file writeCache left in the cache directory; it is kept to check later
        // that this start removed it.
        File marker = app.getCacheDir().listFiles(File::isFile)[0];

        Properties properties = new Properties();
        properties.setProperty("sdk_crash_guard", "true");
        Apptimize.setup(app, SdkFixture.APP_KEY, new ApptimizeOptions().setServerBaseUrl(server.getAddress()), properties);
        // Poll up to 200 times at 50 ms, about ten seconds, for the first upload.
        for (int i = 0; i < 200 && server.uploads().isEmpty(); i++) {
            SdkFixture.idle();
            Thread.sleep(50);
        }

        // the user is excluded: the SDK is off, the reason rides in the upload, and this start removed its own marker
        assertFalse(Apptimize.isFeatureFlagOn("new_menu"));
        JSONArray reports = new JSONObject(server.uploads().get(0)).getJSONArray("reports");
        // The first report is keyed CACHE and carries the marker's text as its payload.
        assertEquals(TrackingKeys.CACHE, reports.getJSONObject(0).getString("key"));
        assertTrue(reports.getJSONObject(0).getString("payload").contains("start did not finish"));
        assertFalse(marker.exists());
        // A new cache over the same files now refuses this user, so the exclusion is persisted.
        assertFalse(new ConfigCache(app, new Config(null), true, false).isAllowed());

        // developer mode: the tracked event's line lands in the trace file, the diagnostic log has its own file
        Apptimize.getCore().storeAttributes("checkout_done", EventType.CUSTOM, new HashMap<String, Object>());
        DiagnosticLog.logValue("absent", null);
        // Advances the main looper's clock six seconds so posted work due in that time runs before
        // the files are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        File[] files = app.getFilesDir().listFiles(File::isFile);
        // Exactly two files: the trace and the diagnostic log.
        assertEquals(2, files.length);
        int traced = 0;
        for (File file : files) {
            String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            assertFalse(text.isEmpty());
            traced += text.contains("checkout_done") ? 1 : 0;
        }
        // The event name is in just one of the two files, so it isn't copied into both.
        assertEquals(1, traced);
    }
}
