/*
 * Checks the main-thread watchdog that ThreadDumper starts as a thread named "sdk-watchdog". When
 * the main looper never runs the watchdog's ping, the watchdog adds a MAIN_THREAD_HANG entry to
 * the config's tracker and then ends. When onPause is called, it ends without adding one.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadDumperTest {

    /**
     * Finds the watchdog by name among the live threads; returns null when there is none.
     */
    private static Thread watchdog() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().equals("sdk-watchdog")) {
                return t;
            }
        }
        return null;
    }

    private static List<JSONObject> hangs(Config config) {
        return config.getTracker().getEntries().stream()
                .filter(e -> TrackingKeys.MAIN_THREAD_HANG.equals(e.optString("key")))
                .collect(Collectors.toList());
    }

    @Test
    public void stuckMainLooperIsReportedOnceAndTheWatchdogEnds() throws Exception {
        Config config = new Config(null);
        // the paused main looper never runs the watchdog's ping while this thread waits
        new ThreadDumper(config, null);
        Thread thread = watchdog();
        assertNotNull(thread);
        // Allows up to 20 s for the watchdog to detect the hang and exit.
        thread.join(20000);
        assertFalse(thread.isAlive());

        List<JSONObject> hangs = hangs(config);
        // Exactly one hang entry is expected, even though the looper stays stuck.
        assertEquals(1, hangs.size());
        assertTrue(hangs.get(0).optString("payload").contains("main_thread_hang"));
    }

    @Test
    public void pauseStopsTheWatchdogWithoutReport() throws Exception {
        Config config = new Config(null);
        ThreadDumper dumper = new ThreadDumper(config, null);
        Thread thread = watchdog();
        assertNotNull(thread);
        // stopped while it sleeps between its checks
        while (thread.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(5);
        }
        dumper.onPause();
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertTrue(hangs(config).isEmpty());
    }
}
