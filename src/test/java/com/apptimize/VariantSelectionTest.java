/*
 * Checks variant choice end to end through metadata served by SdkFixture. Experiment "color"
 * splits buckets under seed 42 into red for [0, 500] and blue for [500, 1000]. Feature flag
 * "gold_menu" is on only for tier gold. A version-2 response with a single green variant is
 * submitted and later flushed. Users are found by searching ids whose Selector.bucketFor result
 * falls in the wanted range, so no test depends on a fixed user id.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VariantSelectionTest {
    static final String METADATA = "{\"version\": 1, \"experiments\": ["
            + "{\"id\": 500, \"name\": \"color\", \"type\": \"string\", \"seed\": 42, \"variants\": ["
            + "  {\"id\": 5001, \"name\": \"red\", \"value\": \"red\", \"ranges\": [[0, 500]]},"
            + "  {\"id\": 5002, \"name\": \"blue\", \"value\": \"blue\", \"ranges\": [[500, 1000]]}]}],"
            + "\"featureFlags\": [{\"name\": \"gold_menu\","
            + "  \"conditions\": [{\"attribute\": \"tier\", \"op\": \"==\", \"value\": \"gold\"}]}]}";
    static final String PREVIEW = "{\"version\": 2, \"experiments\": ["
            + "{\"id\": 500, \"name\": \"color\", \"type\": \"string\", \"seed\": 42, \"variants\": ["
            + "  {\"id\": 5003, \"name\": \"green\", \"value\": \"green\", \"ranges\": [[0, 1000]]}]}]}";

    @Before
    public void setUp() throws Exception {
        // Every test starts with setUp; SdkFixture reuses its one server and rewrites the metadata
        // each time.
        SdkFixture.setUp(METADATA);
    }

    // a user whose bucket under seed 42 lies in [from, to)
    static String userInBuckets(int from, int to) {
        // Tries "user0", "user1" and so on with no upper bound, returning the first id whose
        // bucket falls in the range.
        for (int i = 0; ; i++) {
            int bucket = Selector.bucketFor(42, "user" + i);
            if (bucket >= from && bucket < to) {
                return "user" + i;
            }
        }
    }

    /**
     * Idling lets the SDK thread apply the new user before the value is read.
     */
    static String colorFor(String user) {
        Apptimize.getCore().setUserIdentifier(user);
        SdkFixture.idle();
        return Apptimize.getStringValue("color", "none");
    }

    /**
     * Polls for up to 5 s because the change is applied asynchronously; the last idle and
     * assertion report the final value.
     */
    static void awaitColor(String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!expected.equals(Apptimize.getStringValue("color", "none")) && System.currentTimeMillis() < end) {
            SdkFixture.idle();
            Thread.sleep(20);
        }
        SdkFixture.idle();
        assertEquals(expected, Apptimize.getStringValue("color", "none"));
    }

    @Test
    public void usersLandInTheVariantsTheirRangesGive() {
        String low = userInBuckets(0, 500);
        String high = userInBuckets(500, 1000);
        assertEquals("red", colorFor(low));
        assertEquals("blue", colorFor(high));
        // The low user gets red again after the switch, so the variant follows the bucket and not
        // the previous assignment.
        assertEquals("red", colorFor(low));

        int inLowerHalf = 0;
        for (int i = 0; i < 2000; i++) {
            // bucketFor must give the same bucket for the same seed and id every time.
            assertEquals(Selector.bucketFor(42, "u" + i), Selector.bucketFor(42, "u" + i));
            if (Selector.bucketFor(42, "u" + i) < 500) {
                inLowerHalf++;
            }
        }
        // Half of the buckets lie below 500, so about 1000 of the 2000 ids should land there; a
        // count from 901 to 1099 passes.
        assertTrue("users spread over the ranges: " + inLowerHalf, inLowerHalf > 900 && inLowerHalf < 1100);
    }

    @Test
    public void featureFlagIsOnForOneAudienceAndOffForAnother() {
        Apptimize.getCore().storeMap(Collections.<String, Object>singletonMap("tier", "gold"));
        SdkFixture.idle();
        assertTrue(Apptimize.isFeatureFlagOn("gold_menu"));

        // Replacing the tier with silver turns the flag off on the next read.
        Apptimize.getCore().storeMap(Collections.<String, Object>singletonMap("tier", "silver"));
        SdkFixture.idle();
        assertFalse(Apptimize.isFeatureFlagOn("gold_menu"));
    }

    @Test
    public void publishThenRollbackRestoresTheEarlierVariants() throws Exception {
        final List<String> changes = new ArrayList<>();
        Apptimize.getCore().setTestEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                changes.add("enrolled " + info.getEnrolledVariantName());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                changes.add("unenrolled " + info.getEnrolledVariantName() + " " + reason);
            }
        });
        assertEquals("blue", colorFor(userInBuckets(500, 1000)));
        ExperimentManager manager = Apptimize.getCore().getDataStore();

        // The version-2 response gives green the full range, so the blue user moves to green, and
        // the listener must report the unenrolment from blue with VARIANT_CHANGED and then the
        // enrolment in green.
        manager.submitEvent(ApiResponse.fromJson(new JSONObject(PREVIEW), null));
        awaitColor("green");
        assertTrue(changes.toString(), changes.contains("unenrolled blue VARIANT_CHANGED"));
        assertTrue(changes.toString(), changes.contains("enrolled green"));

        // After flush the user must get blue again, the variant the original metadata gives them.
        manager.flush();
        awaitColor("blue");
    }
}
