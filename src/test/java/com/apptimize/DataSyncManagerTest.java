/*
 * Drives the SDK against a local stub dashboard. Setup points the SDK at the stub through
 * properties and METADATA, a one-test config whose version and hello value are filled in by
 * String.format. The test walks the dashboard session in order, and awaitMessage drains the stub's
 * queue until a device message with the wanted op and word shows up, idling the SDK between polls.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.apptimize.stubs.DashboardServer;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSyncManagerTest {
    /**
     * %d is the config version and %s the hello variant's value: format(1, "Hello!") gives the
     * first config and format(2, "Preview!") the preview.
     */
    private static final String METADATA = "{\"version\": %d, \"experiments\": [{\"id\": 200, \"name\": \"welcome_text\","
            + " \"type\": \"string\", \"variants\": [{\"id\": 2001, \"name\": \"baseline\", \"default\": true, \"ranges\": []},"
            + " {\"id\": 2002, \"name\": \"hello\", \"value\": \"%s\", \"ranges\": [[0, 1000]]}]}],"
            + " \"snapshots\": [{\"id\": 9, \"timestamp\": 1000, \"content\": \"shot\"}]}";

    // The SDK connects to the dashboard, sends its variables, its identity once the dashboard is ready and its
    // tracked events, applies a preview config and answers with its snapshots; error code 8 ends the connection.
    @Test
    public void previewAppliedAndVariablesSent() throws Exception {
        DashboardServer dashboard = new DashboardServer(0).startAndWait();
        try {
            Properties properties = new Properties();
            properties.setProperty("sdk_dashboard_url", dashboard.address());
            SdkFixture.setUp(String.format(METADATA, 1, "Hello!"), properties);
            assertTrue(dashboard.awaitDevice(10000));
            // The variable's default is Hi, but the value of the hello variant in the config wins.
            ApptimizeVar<String> welcome = Apptimize.createVariable("welcome_text", "Hi");
            assertEquals("Hello!", welcome.value());

            JSONObject variables = awaitMessage(dashboard, "registeredVariables", "welcome_text");
            JSONObject variable = variables.getJSONArray("variables").getJSONObject(0);
            assertEquals("string", variable.getString("type"));
            // The dashboard gets the variable's default, not the enrolled value.
            assertEquals("Hi", variable.getString("value"));

            dashboard.sendToDevices("{\"op\": \"ready\"}");
            awaitMessage(dashboard, "deviceMessage", "identity");
            Apptimize.getCore().deleteTest("checkout_done");
            // Only the message's payload carries the event's own op.
            JSONObject event = awaitMessage(dashboard, "deviceMessage", "checkout_done").getJSONObject("payload");
            assertEquals("event", event.getString("op"));
            dashboard.sendToDevices("{\"op\": \"previewConfig\", \"config\": " + String.format(METADATA, 2, "Preview!") + "}");
            JSONObject snapshots = awaitMessage(dashboard, "deviceMessage", "configSnapshots").getJSONObject("payload");
            JSONArray shots = snapshots.getJSONArray("snapshots");
            // The snapshot id 9 comes from the preview config's snapshots list.
            assertEquals(9, shots.getJSONObject(0).getLong("id"));
            // The preview applies asynchronously, so poll for up to ten seconds, idling the SDK
            // each round.
            long end = System.currentTimeMillis() + 10000;
            while (!"Preview!".equals(welcome.value()) && System.currentTimeMillis() < end) {
                SdkFixture.idle();
                Thread.sleep(50);
            }
            assertEquals("Preview!", welcome.value());

            DataSyncManager manager = Apptimize.getCore().getPersister();
            assertTrue(manager.isConnected());
            dashboard.sendToDevices("{\"op\": \"error\", \"code\": 8}");
            // Disconnecting is asynchronous too: poll for up to ten seconds.
            end = System.currentTimeMillis() + 10000;
            while (manager.isConnected() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertFalse(manager.isConnected());
        } finally {
            // Stopped in finally, so a failed assertion doesn't leave the stub server running.
            dashboard.stop(1000);
        }
    }

    // The next message the device sent with the given op whose text holds the given word.
    private static JSONObject awaitMessage(DashboardServer dashboard, String op, String word) throws Exception {
        // Ten-second deadline with 200 ms waits per message; a message holding the word but with
        // another op is dropped and reading goes on.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String text = dashboard.nextMessage(200);
            if (text != null && text.contains(word)) {
                JSONObject message = new JSONObject(text);
                if (op.equals(message.optString("op"))) {
                    return message;
                }
            }
            SdkFixture.idle();
        }
        // fail throws, so the null return is never reached; Java needs it for the method to end
        // with a value.
        fail("no " + op + " message with " + word);
        return null;
    }
}
