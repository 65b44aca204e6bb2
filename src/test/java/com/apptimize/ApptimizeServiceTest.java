/*
 * Robolectric test of the cross-process service. After setup in the app's own process, the test
 * binds to the service as another process would, registers a reply messenger, then checks that a
 * state change and a stop both reach that client. await polls the main looper until a condition
 * holds, and find picks a received message by its what code.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApptimizeServiceTest {

    /**
     * Up to 250 rounds of draining the main looper and sleeping 20 ms, about five seconds, after
     * which the condition must hold or the test fails.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * Returns the first message with that code, or null when none has arrived yet.
     */
    static Message find(List<Message> messages, int what) {
        for (Message message : messages) {
            if (message.what == what) {
                return message;
            }
        }
        return null;
    }

    // The manifest declares the service in the app's process: setup serves the other processes from there
    @Test
    public void setupHostsTheServiceThatKeepsTheOtherProcessesInStep() throws Exception {
        SdkFixture.setUp(FacadeTest.METADATA);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName(), app.getPackageManager()
                .getServiceInfo(new ComponentName(app, ApptimizeService.class), 0).processName);
        SdkManager manager = Apptimize.getCore().getEngineState();
        assertTrue(manager.isInitialized());
        // Setup must have started the SDK and found itself in the main process before the service
        // can act as host.
        assertTrue(manager.checkMainProcess());

        // another process of the app binds the service and registers its reply messenger
        final Messenger[] service = {null};
        app.bindService(new Intent(app, ApptimizeService.class), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) { service[0] = new Messenger(binder); }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        await(() -> service[0] != null);
        final List<Message> received = new CopyOnWriteArrayList<>();
        Message registration = Message.obtain();
        // Code 2 on the way in registers the client; the pid value of -1 is one no real process
        // has, and replyTo is the messenger the service answers on.
        registration.what = 2;
        registration.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            // Message.obtain(msg) copies the message, because Android recycles the original once
            // handleMessage returns.
            @Override public void handleMessage(Message msg) { received.add(Message.obtain(msg)); }
        });
        Bundle data = new Bundle();
        data.putInt("pid", -1);
        registration.setData(data);
        service[0].send(registration);
        // The test goes on only after a reply with code 3 arrives, so the later checks start from
        // a registered client.
        await(() -> find(received, 3) != null);

        // a tracked event changes this process's state: the other process is told to apply and verify it
        Apptimize.getCore().deleteTest("tapped");
        await(() -> find(received, 2) != null);
        // The code 2 reply names the ExperimentStore class under its key.
        assertEquals(ExperimentStore.class.getName(), find(received, 2).getData().getString("key"));

        // this process stops the SDK: the service orders every process to stop it too
        manager.stop();
        // Both the service's stopped flag and a code 5 message to the client must show up.
        await(() -> Apptimize.sdkService.isStopped() && find(received, 5) != null);
        // With the SDK stopped, the feature flag reads off.
        assertFalse(Apptimize.isFeatureFlagOn("new_menu"));
    }
}
