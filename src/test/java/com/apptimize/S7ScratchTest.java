package com.apptimize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class S7ScratchTest {
    @Test
    public void scratch() throws Exception {
        ShadowLog.stream = System.out;
        SdkFixture.setUp(ExperimentManagerTest.METADATA);
        ExperimentManagerTest.runCheckout();
        Apptimize.getCore().deleteTest("x");
        Apptimize.getCore().getDataStore().uploadPendingEvents();
        SdkFixture.idle();
    }
}
