/*
 * Runs ExampleApp end to end under Robolectric against a MetadataServer in a temporary folder. The
 * server serves metadata for the app key with a code-block test split over two variants and a
 * string variable. The test starts the app against that address, then idles the main looper until
 * the app's listener has used the SDK and set done.
 */
package com.apptimize.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.apptimize.stubs.MetadataServer;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the example app under Robolectric against the metadata stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleAppTest {
    @Test
    public void runTheExample() throws Exception {
        // Port 0 lets the system pick a free port; getAddress reports the one actually bound.
        MetadataServer server = new MetadataServer(Files.createTempDirectory("example").toFile(), 0).start();
        server.put("/metadata/" + ExampleApp.APP_KEY + ".json", "{\"version\": 1, \"experiments\": ["
                + "{\"id\": 100, \"name\": \"checkout\", \"type\": \"codeblock\", \"variants\": ["
                + "  {\"id\": 1001, \"name\": \"baseline\", \"default\": true, \"ranges\": [[0, 500]]},"
                + "  {\"id\": 1002, \"name\": \"variation1\", \"ranges\": [[500, 1000]]}]},"
                + "{\"id\": 200, \"name\": \"welcome_text\", \"type\": \"string\", \"variants\": ["
                + "  {\"id\": 2002, \"name\": \"hello\", \"value\": \"Hello!\", \"ranges\": [[0, 1000]]}]}]}");
        // The @Config on the class makes Robolectric create ExampleApp as the application, which
        // is why this cast holds.
        ExampleApp app = (ExampleApp) RuntimeEnvironment.getApplication();
        app.start(server.getAddress());
        // The loop runs at most 500 rounds of 20 ms each, so it waits roughly ten seconds at most.
        for (int i = 0; i < 500 && !app.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The server is stopped before the assertion, so a failed run does not leave it listening.
        server.stop();
        assertTrue(app.done);
    }
}
