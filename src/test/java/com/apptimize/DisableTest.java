/*
 * Checks that disabling the SDK stops its service and makes later calls give defaults: with
 * FacadeTest.METADATA, welcome_text and new_menu first give their variant values, and after
 * disable the same calls return the caller's default, false, null test info and the baseline
 * branch of checkout.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisableTest {
    @Test
    public void disableStopsTheSdkAndLaterCallsReturnDefaults() throws Exception {
        SdkFixture.setUp(FacadeTest.METADATA);
        assertEquals("Hello!", Apptimize.getStringValue("welcome_text", "Hi"));
        assertTrue(Apptimize.isFeatureFlagOn("new_menu"));

        Apptimize.disable();
        assertTrue(Apptimize.sdkService.isStopped());
        assertEquals("Hi", Apptimize.getStringValue("welcome_text", "Hi"));
        assertEquals(1, Apptimize.getIntegerValue("max_items", 1));
        assertFalse(Apptimize.isFeatureFlagOn("new_menu"));
        assertNull(Apptimize.getTestInfo());
        FacadeTest.Checkout test = new FacadeTest.Checkout();
        Apptimize.runTest("checkout", test);
        assertEquals("baseline", test.ran);
    }
}
