package com.apptimize;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.apptimize.stubs.MetadataServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.robolectric.RuntimeEnvironment;

/** Sets the SDK up through the facade against the metadata stand-in on 127.0.0.1 (once per JVM). */
public final class SdkFixture {
    public static final String APP_KEY = "test-app-key";
    public static final String METADATA_PATH = "/metadata/" + APP_KEY + ".json";

    private static MetadataServer server;

    private SdkFixture() {
    }

    /** Starts the stand-in once, serving metadataJson ("PORT" replaced by its port) as the app's metadata. */
    public static synchronized MetadataServer server(String metadataJson) throws Exception {
        if (server == null) {
            File folder = Files.createTempDirectory("sdk-fixture").toFile();
            server = new MetadataServer(folder, 0).start();
        }
        if (metadataJson != null) {
            server.put(METADATA_PATH, withPort(server, metadataJson));
        }
        return server;
    }

    /** The metadata as the stand-in serves it: "PORT" replaced by the stand-in's port. */
    public static String withPort(MetadataServer server, String metadataJson) {
        return metadataJson.replace("PORT", server.getAddress().substring(server.getAddress().lastIndexOf(':') + 1));
    }

    /** Writes the metadata, sets the SDK up (properties may be null) and waits until the metadata is applied. */
    public static MetadataServer setUp(String metadataJson, Properties properties) throws Exception {
        MetadataServer metadataServer = server(metadataJson);
        Apptimize.setup(RuntimeEnvironment.getApplication(), APP_KEY,
                new ApptimizeOptions().setServerBaseUrl(metadataServer.getAddress()), properties);
        if (!awaitMetadata(10000)) {
            throw new AssertionError("metadata not applied; requests: " + metadataServer.requests());
        }
        return metadataServer;
    }

    public static MetadataServer setUp(String metadataJson) throws Exception {
        return setUp(metadataJson, null);
    }

    /** Idles the main looper until the first metadata was processed; false after the time is up. */
    public static boolean awaitMetadata(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (Apptimize.metaDataLatch.getCount() > 0 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        return Apptimize.metaDataLatch.getCount() == 0;
    }

    /** Runs what is queued on the SDK thread, then on the main looper. */
    public static void idle() {
        TaskRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
