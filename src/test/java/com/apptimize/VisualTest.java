/*
 * Checks under Robolectric that a visual experiment in served metadata changes the text size of
 * one view in a resumed activity, and that a later metadata version without the experiment puts
 * the old size back. SdkFixture serves version 1 first. The activity is then built with two 12px
 * TextViews, resumed, and its main looper idled until the change shows. The test then serves
 * version 2, forces a sync and polls until the size returns.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptimize.stubs.MetadataServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VisualTest {
    private static final String METADATA = "{\"version\": %d, \"experiments\": [%s]}";
    private static final String VISUAL_TEST = "{\"id\": 400, \"name\": \"visual\", \"type\": \"visual\", \"variants\": ["
            + "{\"id\": 4002, \"name\": \"big\", \"ranges\": [[0, 1000]], \"views\": [{\"path\": [\"LinearLayout:0\", \"TextView:1\"],"
            + " \"property\": \"textSize\", \"value\": 30}]}]}";

    @Test
    public void metadataSetsTextSizeOnResumedActivityAndRestoresItWhenTheChangeGoes() throws Exception {
        MetadataServer server = SdkFixture.setUp(String.format(METADATA, 1, VISUAL_TEST));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start();
        Activity activity = controller.get();
        LinearLayout layout = new LinearLayout(activity);
        TextView first = new TextView(activity);
        TextView second = new TextView(activity);
        // Both sizes are set in pixels so that getTextSize, which reports pixels, gives back
        // exactly 12 whatever the screen density.
        first.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
        second.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
        layout.addView(first);
        layout.addView(second);
        activity.setContentView(layout);

        ApptimizeManager manager = ApptimizeManager.getInstance(activity);
        controller.resume();
        // Resuming alone does not apply the change; idling runs the SDK's work posted to the main
        // looper.
        SdkFixture.idle();

        // Only the second child changes, so the path in VISUAL_TEST picks that view and no other.
        assertEquals(30f, second.getTextSize(), 0.01f);
        assertEquals(12f, first.getTextSize(), 0.01f);
        // The assertion message is the whole tree, so a failure shows what the engine actually
        // recorded.
        String tree = manager.engine.toJson().toString();
        assertTrue(tree, tree.contains(TextView.class.getName()) && tree.contains("\"textSize\""));

        // An empty experiments string formats to "experiments": [], a newer version with nothing
        // to apply.
        server.put(SdkFixture.METADATA_PATH, String.format(METADATA, 2, ""));
        SyncManager.getCurrent().sync();
        // The sync may finish on another thread, so the test polls for up to 10 seconds and idles
        // the looper each round; the assertion after the loop is what fails on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (second.getTextSize() != 12f && System.currentTimeMillis() < end) {
            SdkFixture.idle();
            Thread.sleep(20);
        }
        assertEquals(12f, second.getTextSize(), 0.01f);
    }
}
