/*
 * Checks the static Apptimize facade against a fixed metadata document: code-block tests, dynamic
 * variables, feature flags, test info and listeners. Checkout is the shared code-block test that
 * records which branch ran, and other test classes reuse it along with METADATA. Each test starts
 * the SDK with this metadata and then reads values through the facade, comparing them with the
 * variants and defaults that the metadata and callers supply.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacadeTest {
    /**
     * checkout's variation1 has the range while its baseline has none, so the tests expect
     * variation1; gold_menu needs tier == gold, which no test here sets.
     */
    static final String METADATA = "{\"version\": 1, \"uploadUrls\": [\"http://127.0.0.1:PORT/upload\"], \"experiments\": ["
            + "{\"id\": 100, \"name\": \"checkout\", \"type\": \"codeblock\", \"seed\": 7, \"variants\": ["
            + "  {\"id\": 1001, \"name\": \"baseline\", \"default\": true, \"ranges\": []},"
            + "  {\"id\": 1002, \"name\": \"variation1\", \"ranges\": [[0, 1000]]}]},"
            + "{\"id\": 110, \"name\": \"crash\", \"type\": \"codeblock\", \"variants\": ["
            + "  {\"id\": 1102, \"name\": \"variation1\", \"ranges\": [[0, 1000]]}]},"
            + "{\"id\": 200, \"name\": \"welcome_text\", \"type\": \"string\", \"variants\": ["
            + "  {\"id\": 2002, \"name\": \"hello\", \"value\": \"Hello!\", \"ranges\": [[0, 1000]]}]},"
            + "{\"id\": 300, \"name\": \"max_items\", \"type\": \"int\", \"variants\": ["
            + "  {\"id\": 3001, \"name\": \"three\", \"value\": 3, \"ranges\": [[0, 1000]]}]}],"
            + "\"featureFlags\": [{\"name\": \"new_menu\", \"enabled\": true, \"conditions\": []},"
            + "  {\"name\": \"gold_menu\", \"conditions\": [{\"attribute\": \"tier\", \"op\": \"==\", \"value\": \"gold\"}]}]}";

    /**
     * Records in ran which branch executed; a caller may preset ran to crash to make variation1
     * throw, which checks that a variant's exception reaches runTest's caller.
     */
    static class Checkout extends ApptimizeTest {
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void variation1() {
            if ("crash".equals(ran)) {
                throw new IllegalStateException("boom");
            }
            ran = "variation1";
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkFixture.setUp(METADATA);
    }

    @Test
    public void codeBlockTestRunsTheEnrolledVariantElseBaselineAndHandsBackItsException() {
        Checkout test = new Checkout();
        Apptimize.runTest("checkout", test);
        assertEquals("variation1", test.ran);

        Checkout unknown = new Checkout();
        // A name absent from the metadata still runs the test, falling back to baseline.
        Apptimize.runTest("not_in_metadata", unknown);
        assertEquals("baseline", unknown.ran);

        Checkout crashing = new Checkout();
        crashing.ran = "crash";
        try {
            // crash has only variation1, so the preset crash value makes variation1 throw boom,
            // and runTest must rethrow it unchanged.
            Apptimize.runTest("crash", crashing);
            fail("the variant's exception must come back");
        } catch (IllegalStateException e) {
            assertEquals("boom", e.getMessage());
        }
    }

    @Test
    public void dynamicVariablesGiveTheVariantValueElseTheDefault() {
        assertEquals("Hello!", Apptimize.getStringValue("welcome_text", "Hi"));
        assertEquals(3, Apptimize.getIntegerValue("max_items", 1));
        assertEquals("Hi", Apptimize.getStringValue("no_such_variable", "Hi"));
        // a type mismatch gives the default
        assertEquals(5, Apptimize.getIntegerValue("welcome_text", 5));
        // An int variable read as a double also gives the default, 2.5, not the variant's 3.
        assertEquals(2.5, Apptimize.getDoubleValue("max_items", 2.5), 0);

        ApptimizeVar<String> var = Apptimize.createVariable("welcome_text", "Hi");
        // createVariable gives back the same instance for the same name and default.
        assertSame(var, Apptimize.createVariable("welcome_text", "Hi"));
        assertEquals("Hello!", var.value());

        Apptimize.setDynamicVariable("max_items", 7);
        // An int override on the string variable is ignored: welcome_text still reads Hello! while
        // max_items reads its override 7.
        Apptimize.setDynamicVariable("welcome_text", 8);
        assertEquals(7, Apptimize.getIntegerValue("max_items", 1));
        assertEquals("Hello!", Apptimize.getStringValue("welcome_text", "Hi"));
        // Both overrides are set back to null before the test ends.
        Apptimize.setDynamicVariable("max_items", null);
        Apptimize.setDynamicVariable("welcome_text", null);
    }

    @Test
    public void featureFlagsFollowTheMetadataAndTargeting() {
        assertTrue(Apptimize.isFeatureFlagOn("new_menu"));
        // gold_menu has no enabled field and its tier condition is unmet, so it is off; an unknown
        // flag is off too.
        assertFalse(Apptimize.isFeatureFlagOn("gold_menu"));
        assertFalse(Apptimize.isFeatureFlagOn("no_such_flag"));
    }

    @Test
    public void testInfoAndMetadataOfTheUser() {
        Apptimize.runTest("checkout", new Checkout());
        Map<String, ApptimizeTestInfo> infos = Apptimize.getTestInfo();
        assertNotNull(infos);
        ApptimizeTestInfo info = infos.get("checkout");
        // The map's text is the failure message, so a missing entry shows what the facade did
        // return.
        assertNotNull(infos.toString(), info);
        assertEquals("variation1", info.getEnrolledVariantName());

        Map<Long, Map<String, Object>> data = Apptimize.getExperimentData();
        assertTrue(String.valueOf(data), data.containsKey(100L));
        assertEquals(SdkFixture.APP_KEY, Apptimize.getAppKey());
        // No customer user id was set in this test, so it reads null.
        assertNull(Apptimize.getCustomerUserId());
    }

    @Test
    public void processedAndTestRunListenersAreCalled() {
        final List<String> calls = new ArrayList<>();
        Apptimize.addOnExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                calls.add("processed");
            }
        });
        Apptimize.getCore().setTestRunListener(new Apptimize.OnTestRunListener() {
            @Override
            public void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun) {
                calls.add("run " + testInfo.getTestName());
            }
        });
        Apptimize.runTest("checkout", new Checkout());
        // Idling lets the processed and run callbacks be delivered before the list is checked.
        SdkFixture.idle();
        assertTrue(calls.toString(), calls.contains("processed"));
        assertTrue(calls.toString(), calls.contains("run checkout"));
    }
}
