/*
 * Checks downloading metadata from a local MetadataServer. It covers applying and storing the
 * metadata during setup, stopping on a refused answer, retrying on a failed one, and sending
 * nothing in offline mode. Each test gets its own server on a temporary folder, serving an empty
 * experiment list at /metadata/KEY.json. The retry delay is shortened to 100 ms so that retries
 * fit in the waits.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.apptimize.stubs.MetadataServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetadataDownloadTest {
    private MetadataServer server;
    private SyncManager sync;

    @Before
    public void startServer() throws Exception {
        File folder = Files.createTempDirectory("metadata").toFile();
        server = new MetadataServer(folder, 0).start();
        server.put("/metadata/KEY.json", "{\"version\": 1, \"experiments\": []}");
        // The delay is a static field, so it stays set for later SyncManager use in this run.
        SyncManager.retryDelayMillis = 100;
    }

    @After
    public void stopServer() {
        if (sync != null) {
            sync.stop();
        }
        server.stop();
    }

    private List<String> waitForRequests(int count) throws Exception {
        // Polls every 50 ms for at most 100 rounds, about 5 s, and returns whatever requests
        // arrived, even if fewer than count.
        for (int i = 0; i < 100 && server.requests().size() < count; i++) {
            Thread.sleep(50);
        }
        return server.requests();
    }

    @Test
    public void setupDownloadsAppliesAndStoresTheMetadata() throws Exception {
        MetadataServer fixture = SdkFixture.setUp("{\"version\": 4, \"uploadUrls\": [\"http://127.0.0.1:PORT/upload\"],"
                + " \"experiments\": [{\"id\": 100, \"name\": \"checkout\", \"type\": \"codeblock\", \"variants\": ["
                + " {\"id\": 1001, \"name\": \"baseline\", \"default\": true, \"ranges\": []},"
                + " {\"id\": 1002, \"name\": \"variation1\", \"ranges\": [[0, 1000]]}]}]}");
        assertTrue(fixture.requests().contains("GET " + SdkFixture.METADATA_PATH + " 200"));

        ExperimentManager manager = Apptimize.getCore().getDataStore();
        ApiResponse applied = (ApiResponse) manager.getState().getExperiment();
        assertEquals(4, applied.getVersion());
        assertEquals("checkout", applied.getEnrollment(1002).getTestName());
        assertEquals("variation1", ((MethodVariant) manager.findVariant("codeblock.checkout")).getMethodName());

        // A new StateStorage over the same metadata store reads version 4, which shows the
        // download was written to storage and not only applied.
        StateStorage stored = new StateStorage(new PersistentStore(RuntimeEnvironment.getApplication(), "metadata"),
                new Config(null), false);
        assertEquals(4, stored.getState().getExperiment().getVersion());
    }

    @Test
    public void refusedDownloadEndsTheSyncAndFailedDownloadRetries() throws Exception {
        server.answerWith(403);
        sync = new SyncManager(server.getAddress(), "KEY", new ApiClient(null), null, new Config(null));
        sync.start();
        assertEquals("GET /metadata/KEY.json 403", waitForRequests(1).get(0));
        // After 600 ms, room for several 100 ms retries, there is still one request: a 403 ends
        // the sync.
        Thread.sleep(600);
        assertEquals(1, server.requests().size());

        server.answerWith(503);
        sync.sync();
        // Index 0 is the earlier 403, so the fourth request is the third attempt after the manual
        // sync and must also be 503.
        List<String> requests = waitForRequests(4);
        assertTrue(requests.size() >= 4);
        assertEquals("GET /metadata/KEY.json 503", requests.get(3));
    }

    @Test
    public void offlineModeSendsNothingAndSurvivesARestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RuleContext rules = new RuleContext(new SdkStore(), new SdkLogger(), new SdkManager(new SdkStore()));
        // Boolean.TRUE starts the checker offline, so no request reaches the server.
        ConnectivityChecker connectivity = new ConnectivityChecker(context, Boolean.TRUE, rules);
        sync = new SyncManager(server.getAddress(), "KEY", new ApiClient(connectivity), null, new Config(null));
        sync.start();
        Thread.sleep(600);
        assertEquals(0, server.requests().size());

        // A checker built with null reads back the saved offline state; applyState(false) then
        // saves online for the next new checker.
        ConnectivityChecker restarted = new ConnectivityChecker(context, null, rules);
        assertTrue(restarted.isOffline());
        restarted.applyState(false);
        assertFalse(new ConnectivityChecker(context, null, rules).isOffline());
    }
}
