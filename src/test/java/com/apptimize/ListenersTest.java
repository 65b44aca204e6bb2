/*
 * Checks when, and on which thread, the SDK calls its experiment-run, test-run, enrollment and
 * processed listeners, and what it hands to the outside Analytics library. Every callback goes
 * through record, which prefixes main or other by comparing the current looper with the main
 * looper, so the asserts check both the call and its thread. Setup registers the listeners and
 * then clears the shared list, so each test sees only calls made after setup.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.outside.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenersTest {
    /**
     * Static and shared by all listeners and tests; setUp clears it before each test.
     */
    static final List<String> calls = new ArrayList<>();

    static void record(String call) {
        calls.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + call);
    }

    @Before
    public void setUp() throws Exception {
        SdkFixture.setUp(ExperimentManagerTest.METADATA);
        ApptimizeCore core = Apptimize.getCore();
        core.setExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(String experimentName, String variantName, boolean firstRun) {
                record("run " + experimentName + " " + variantName);
            }
        });
        core.setTestRunListener(new Apptimize.OnTestRunListener() {
            @Override
            public void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun) {
                record("testRun " + testInfo.getTestName() + " " + testInfo.getEnrolledVariantName());
            }
        });
        core.setTestEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo testInfo) {
                record("enrolled " + testInfo.getTestName());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
                record("unenrolled " + testInfo.getTestName() + " " + reason);
            }
        });
        calls.clear();
    }

    @Test
    public void runAndProcessedListenersAreCalledOnTheMainThread() {
        Apptimize.getCore().addExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                record("processed");
            }
        });
        ExperimentManagerTest.runCheckout();
        // The attribute change and the idle call give the processed listener its chance to fire
        // before the asserts.
        Apptimize.getCore().putValue(AttributeScope.USER, "tier", "silver");
        SdkFixture.idle();

        assertTrue(calls.toString(), calls.contains("main run checkout variation1"));
        assertTrue(calls.toString(), calls.contains("main testRun checkout variation1"));
        assertTrue(calls.toString(), calls.contains("main processed"));
    }

    @Test
    public void aNewCustomerUserIdUnenrollsWithItsReasonThenEnrollsAgain() {
        ApptimizeCore core = Apptimize.getCore();
        core.setUserIdentifier("alice");
        SdkFixture.idle();
        // After the call the device id reads back as the customer user id alice.
        assertEquals("alice", core.getDeviceId());
        assertTrue(calls.toString(), calls.contains("main unenrolled checkout CUSTOMER_USER_ID_CHANGED"));
        // Order matters: the re-enrollment must come after the unenrollment caused by the id
        // change.
        assertTrue(calls.toString(), calls.indexOf("main enrolled checkout") > calls.indexOf("main unenrolled checkout CUSTOMER_USER_ID_CHANGED"));

        calls.clear();
        // Setting the same id again changes nothing, so no enrollment callback of any kind is
        // recorded.
        core.setUserIdentifier("alice");
        SdkFixture.idle();
        assertTrue(calls.toString(), calls.isEmpty());
    }

    @Test
    public void theOutsideAnalyticsLibraryReceivesTheTestAndVariant() {
        ExperimentManagerTest.runCheckout();
        SdkFixture.idle();
        // The first recorded call must be the experiments_run event carrying test_name,
        // variant_name and test_variant; the user property list with checkout:variation1 must also
        // appear among the calls.
        String logged = Analytics.calls.get(0);
        assertTrue(logged, logged.startsWith("logEvent experiments_run {"));
        assertTrue(logged, logged.contains("test_name=checkout") && logged.contains("variant_name=variation1")
                && logged.contains("test_variant=checkout:variation1"));
        assertTrue(Analytics.calls.toString(), Analytics.calls.contains("setUserPropertyList experiments_run [checkout:variation1]"));
    }
}
