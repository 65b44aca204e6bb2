package com.apptimize.example;

import android.app.Application;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeTestInfo;

import java.util.Map;

/** The app's part of the example: sets the SDK up and, once the metadata is in, uses it and prints what comes back. */
public class ExampleApp extends Application {
    public static final String APP_KEY = "example-app-key";

    /** The code-block test: one public method per variant (the SDK calls it by reflection). */
    public static class CheckoutTest extends ApptimizeTest {
        @Override
        public void baseline() {
            System.out.println("code-block test: baseline checkout");
        }

        public void variation1() {
            System.out.println("code-block test: variation1 checkout");
        }
    }

    public volatile boolean done;

    public void start(String serverAddress) {
        Apptimize.addOnExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                if (!done) {
                    useTheSdk();
                }
            }
        });
        Apptimize.setup(this, APP_KEY, new ApptimizeOptions().setServerBaseUrl(serverAddress), null);
    }

    void useTheSdk() {
        Apptimize.runTest("checkout", new CheckoutTest());
        System.out.println("dynamic variable welcome_text = " + Apptimize.getStringValue("welcome_text", "Welcome"));
        Apptimize.getCore().deleteTest("checkout_done");
        System.out.println("event tracked: checkout_done");
        for (Map.Entry<String, ApptimizeTestInfo> entry : Apptimize.getTestInfo().entrySet()) {
            ApptimizeTestInfo info = entry.getValue();
            System.out.println("test info: " + info.getTestName() + " -> variant " + info.getEnrolledVariantName()
                    + " (variant id " + info.getEnrolledVariantId() + ")");
        }
        done = true;
    }
}
