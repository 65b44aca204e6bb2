/*
 * Checks how tracked events and metrics are queued, counted per enrolled variant and posted to the
 * MetadataServer's upload URL. Setup starts the SDK with active refresh and a 3000 ms sync
 * interval. It then runs the checkout test once so that variant 1002 has a participant entry for
 * uploads to carry. One test reads the pending event log and a forced upload. The other waits for
 * the scheduled upload, then makes the server answer 503 to check that refused events stay pending
 * until a later upload succeeds.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.apptimize.stubs.MetadataServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsUploadTest {
    static final String METADATA = "{\"version\": 1, \"uploadUrls\": [\"http://127.0.0.1:PORT/upload\"], \"experiments\": ["
            + "{\"id\": 100, \"name\": \"checkout\", \"type\": \"codeblock\", \"seed\": 7, \"variants\": ["
            + "  {\"id\": 1001, \"name\": \"baseline\", \"default\": true, \"ranges\": []},"
            + "  {\"id\": 1002, \"name\": \"variation1\", \"ranges\": [[0, 1000]]}]}]}";

    MetadataServer server;
    ExperimentManager manager;

    @Before
    public void setUp() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("sdk_refresh", "active");
        properties.setProperty("sdk_sync_interval_ms", "3000");
        server = SdkFixture.setUp(METADATA, properties);
        manager = Apptimize.getCore().getDataStore();
        // Running checkout here enrolls the user in variation1, so every upload below holds its
        // participant under the key 1002.
        Apptimize.runTest("checkout", new FacadeTest.Checkout());
    }

    /**
     * Scans in array order and returns the first event whose name matches, or null when none does;
     * callers use null to assert that an event is absent.
     */
    static JSONObject find(JSONArray events, String name) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            if (name.equals(events.getJSONObject(i).optString("name"))) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject lastUpload() throws Exception {
        List<String> uploads = server.uploads();
        // The last element is the most recent upload body; the result is null when the server has
        // received none.
        return uploads.isEmpty() ? null : new JSONObject(uploads.get(uploads.size() - 1));
    }

    @Test
    public void trackedEventsAndMetricsAreLoggedAndCountedPerTest() throws Exception {
        ApptimizeCore core = Apptimize.getCore();
        core.deleteTest("tapped");
        core.storeNumber("revenue", 2.5);
        core.storeNumber("revenue", 1.5);
        core.storeNumberIfAbsent("level", 7);
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("category", "shoes");
        core.storeAttributes("buy", EventType.COMMERCE, attributes);
        core.storeAttributes("boot", EventType.SYSTEM, new HashMap<String, Object>());

        JSONArray pending = new JSONArray(manager.eventLog.getPendingEvents());
        assertEquals("custom", find(pending, "tapped").getString("eventType"));
        assertEquals("commerce", find(pending, "buy").getString("eventType"));
        assertEquals("shoes", find(pending, "buy").getJSONObject("params").getString("category"));
        assertNotNull(find(pending, "boot"));

        manager.uploadPendingEvents();
        JSONObject metrics = lastUpload().getJSONObject("participation").getJSONObject("participants")
                .getJSONObject("1002").getJSONObject("metrics");
        assertEquals(1.0, metrics.getDouble("tapped"), 0);
        // Numbers stored under one name are summed: 2.5 plus 1.5 gives 4.0, while
        // storeNumberIfAbsent puts level at 7.
        assertEquals(4.0, metrics.getDouble("revenue"), 0);
        assertEquals(7.0, metrics.getDouble("level"), 0);
        // The commerce event with category shoes is counted under com.shoes, while the system
        // event boot is pending but not counted as a metric.
        assertEquals(1.0, metrics.getDouble("com.shoes"), 0);
        assertFalse(metrics.has("boot"));
    }

    @Test
    public void theUploadSchedulePostsParticipationAndPendingEventsThenDropsThem() throws Exception {
        // Flushing first means any upload caused by setup is already counted in before, so the
        // wait below only ends on the scheduled upload.
        manager.uploadPendingEvents();
        int before = server.uploads().size();
        Apptimize.getCore().deleteTest("scheduled");
        assertNotNull(find(new JSONArray(manager.eventLog.getPendingEvents()), "scheduled"));

        // Polls every 100 ms for up to 10 s, more than three 3000 ms sync intervals, until a new
        // upload arrives.
        long end = System.currentTimeMillis() + 10000;
        while (server.uploads().size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        JSONObject body = lastUpload();
        assertNotNull(find(body.getJSONArray("events"), "scheduled"));
        JSONObject participant = body.getJSONObject("participation").getJSONObject("participants").getJSONObject("1002");
        assertEquals(100, participant.getLong("testId"));
        assertTrue(participant.getBoolean("participated"));
        assertTrue(server.requests().contains("POST /upload 200"));
        assertEquals(0, manager.eventLog.getPendingEvents().size());

        server.answerWith(503);
        try {
            Apptimize.getCore().deleteTest("refused");
            manager.uploadPendingEvents();
            assertNotNull(find(new JSONArray(manager.eventLog.getPendingEvents()), "refused"));
        } finally {
            // Resetting the answer in finally keeps the 503 from reaching the next upload, which
            // must succeed for the last two asserts.
            server.answerWith(0);
        }
        manager.uploadPendingEvents();
        assertNotNull(find(lastUpload().getJSONArray("events"), "refused"));
        assertNull(find(new JSONArray(manager.eventLog.getPendingEvents()), "refused"));
    }
}
