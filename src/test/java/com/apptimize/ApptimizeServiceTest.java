package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApptimizeServiceTest {
    private Application app;
    private SdkManager serviceSide;
    private ServiceMessengerProvider provider;

    // The service's process is played by its own SdkManager; this process is a client of it
    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        RemoteDispatcherTest.declareServiceElsewhere(app);
        SdkStore store = new SdkStore();
        serviceSide = new SdkManager(store);
        provider = new ServiceMessengerProvider(serviceSide, app, store);
        ApptimizeService service = Robolectric.buildService(ApptimizeService.class).get();
        service.messenger = provider.getMessenger();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.onBind(new Intent(app, ApptimizeService.class)));
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void clientCallRunsTheRegisteredMethodInTheService() throws Exception {
        RuleContext rc = new SdkProvider().getValue();
        SdkManager client = rc.getSdkManager();
        client.init(app);
        final RemoteDispatcherTest.Owner local = new RemoteDispatcherTest.Owner();
        final RemoteDispatcherTest.Owner remote = new RemoteDispatcherTest.Owner();
        RemoteDispatcherTest.Owner.register(local, client);
        RemoteDispatcherTest.Owner.register(remote, serviceSide);

        local.change("x");
        await(() -> remote.applied == 1);
        assertEquals("x", remote.value);
        assertEquals(0, local.applied);

        // another process reports a changed state: this client compares checksums and reports the difference
        provider.getMessenger().send(RemoteDispatcherTest.call(3, "changed", "y", -1));
        await(() -> !rc.getTracker().getEntries().isEmpty());
        assertEquals(TrackingKeys.CHECKSUM_MISMATCH, rc.getTracker().getEntries().get(0).getString("key"));
    }

    @Test
    public void shutdownOrderedByTheServiceDisablesTheSdk() throws Exception {
        SdkFixture.setUp(FacadeTest.METADATA);
        assertTrue(Apptimize.isFeatureFlagOn("new_menu"));
        SdkManager client = new SdkProvider().getValue().getSdkManager();
        client.init(app);
        final boolean[] connected = {false};
        client.register(new ConnectionListener() {
            @Override public void onConnected() { connected[0] = true; }
            @Override public void onDisconnected() { }
        });
        await(() -> connected[0]);

        // a process stops the SDK: the service orders every registered process to stop it too
        client.stop();
        await(() -> Apptimize.sdkService.isStopped());
        assertFalse(Apptimize.isFeatureFlagOn("new_menu"));
    }
}
