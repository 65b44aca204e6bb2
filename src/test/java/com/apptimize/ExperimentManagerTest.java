/*
 * Checks the experiment manager through the public facade and, where no accessor exists, by
 * reading its private fields with reflection. The metadata adds a vip_text string experiment whose
 * only variant is targeted on tier == gold, used to see attribute changes reach targeting. Tests
 * cover attributes per scope, test info and experiment data after enrollment, the activity run
 * depth, and selected tests that force a variant and are saved in the manager's state store.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperimentManagerTest {
    static final String METADATA = "{\"version\": 1, \"uploadUrls\": [\"http://127.0.0.1:PORT/upload\"], \"experiments\": ["
            + "{\"id\": 100, \"name\": \"checkout\", \"type\": \"codeblock\", \"seed\": 7, \"variants\": ["
            + "  {\"id\": 1001, \"name\": \"baseline\", \"default\": true, \"ranges\": []},"
            + "  {\"id\": 1002, \"name\": \"variation1\", \"ranges\": [[0, 1000]]}]},"
            + "{\"id\": 500, \"name\": \"vip_text\", \"type\": \"string\", \"variants\": ["
            + "  {\"id\": 5002, \"name\": \"gold\", \"value\": \"Gold!\", \"ranges\": [[0, 1000]],"
            + "   \"conditions\": [{\"attribute\": \"tier\", \"op\": \"==\", \"value\": \"gold\"}]}]}]}";

    ApptimizeCore core;

    @Before
    public void setUp() throws Exception {
        SdkFixture.setUp(METADATA);
        core = Apptimize.getCore();
    }

    /**
     * Runs checkout with a fresh Checkout and returns the name of the branch that ran, so callers
     * can assert which variant applied; other test classes reuse it.
     */
    static String runCheckout() {
        FacadeTest.Checkout test = new FacadeTest.Checkout();
        Apptimize.runTest("checkout", test);
        return test.ran;
    }

    @Test
    public void attributesAreKeptPerScopeAndReachTargeting() {
        // With no tier attribute the gold variant's condition fails and the caller's default is
        // returned.
        assertEquals("plain", Apptimize.getStringValue("vip_text", "plain"));

        core.putValue(AttributeScope.USER, "tier", "gold");
        Map<String, Object> session = new HashMap<>();
        session.put("screen", "home");
        core.putValues(AttributeScope.SESSION, session);
        // Idling before the reads lets the new attributes reach targeting, which the Gold!
        // assertion below needs.
        SdkFixture.idle();
        assertEquals(Collections.singletonMap("tier", "gold"), core.getValues(AttributeScope.USER));
        assertEquals(session, core.getValues(AttributeScope.SESSION));
        assertTrue(core.getValues(AttributeScope.SCOPED).isEmpty());
        assertEquals("Gold!", Apptimize.getStringValue("vip_text", "plain"));

        // Clearing one scope leaves the others: the session map empties while the user tier stays.
        core.clearValues(AttributeScope.SESSION);
        assertTrue(core.getValues(AttributeScope.SESSION).isEmpty());
        assertEquals("gold", core.getValues(AttributeScope.USER).get("tier"));

        // A null value removes the key rather than storing null, and the variable falls back to
        // its default once targeting no longer matches.
        core.putValue(AttributeScope.USER, "tier", null);
        SdkFixture.idle();
        assertFalse(core.getValues(AttributeScope.USER).containsKey("tier"));
        assertEquals("plain", Apptimize.getStringValue("vip_text", "plain"));
    }

    @Test
    public void testInfoDescribesEachEnrolledTest() {
        runCheckout();
        SdkFixture.idle();

        ApptimizeTestInfo info = Apptimize.getTestInfo().get("checkout");
        assertEquals("variation1", info.getEnrolledVariantName());
        assertEquals(1002L, info.getEnrolledVariantId());
        assertEquals(Long.valueOf(100), info.getTestId());
        assertTrue(info.userHasParticipated());
        assertTrue(info.getRunCount() >= 1);
        assertNotNull(info.getTestEnrolledDate());

        // Experiment data is keyed by experiment id, not by name, so 100L finds checkout.
        Map<String, Object> metadata = Apptimize.getExperimentData().get(100L);
        assertEquals("checkout", metadata.get("testName"));
        assertEquals(100L, metadata.get("experimentId"));
    }

    // The app's activities: each resume and its pause, or the app's trip to the background, leave the run depth as it was
    @Test
    public void activityLifecycleKeepsTheRunDepth() throws Exception {
        // Reads the private refCount field by name; renaming that field breaks this test at run
        // time with NoSuchFieldException, not at compile time.
        java.lang.reflect.Field depth = ExperimentManager.class.getDeclaredField("refCount");
        depth.setAccessible(true);
        ExperimentManager manager = core.getDataStore();
        // setup registered its own on the first test's application; this one is told this test's activities
        ListenerRegistry lifecycle = new ListenerRegistry(null);
        manager.registerListener(lifecycle);
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        // Trace: starting and resuming first adds one; pausing first while second starts and
        // resumes, then stopping first, keeps before + 1; pausing and stopping second return to
        // before.
        int before = depth.getInt(manager);
        lifecycle.onActivityStarted(first);
        lifecycle.onActivityResumed(first);
        assertEquals(before + 1, depth.getInt(manager));
        lifecycle.onActivityPaused(first);
        lifecycle.onActivityStarted(second);
        lifecycle.onActivityResumed(second);
        lifecycle.onActivityStopped(first);
        assertEquals(before + 1, depth.getInt(manager));
        lifecycle.onActivityPaused(second);
        lifecycle.onActivityStopped(second);
        assertEquals(before, depth.getInt(manager));
    }

    /** The state the manager saved (Robolectric gives each test method new preferences, so it is read from the manager's store). */
    static ExperimentState savedState(ExperimentManager manager) throws Exception {
        java.lang.reflect.Field field = ExperimentManager.class.getDeclaredField("stateStore");
        field.setAccessible(true);
        return ((StateStorage) field.get(manager)).getState();
    }

    @Test
    public void selectedTestsApplyAndAreSaved() throws Exception {
        ExperimentManager manager = core.getDataStore();
        assertEquals("variation1", runCheckout());

        // 1001 is the baseline variant's id, so selecting it makes checkout run baseline instead
        // of the enrolled variation1.
        manager.addSelectedTest(1001L);
        try {
            SdkFixture.idle();
            assertEquals("baseline", runCheckout());
            assertEquals(Collections.singleton(1001L), savedState(manager).getSelectedTestIds());
        } finally {
            // Clearing in finally keeps a failed assert from leaving the selection in place;
            // afterwards the enrolled variant returns and the saved set is empty.
            manager.clearSelectedTests();
        }
        SdkFixture.idle();
        assertEquals("variation1", runCheckout());
        assertTrue(savedState(manager).getSelectedTestIds().isEmpty());
    }
}
