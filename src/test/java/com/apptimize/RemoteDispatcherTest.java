package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteDispatcherTest {

    // A replicated state as ExperimentStore keeps one: changed here, then sent to the other processes
    static class Owner implements Scheduler {
        RemoteDispatcher dispatcher;
        volatile String value;
        volatile int applied;
        volatile int resets;
        final CountDownLatch latch = new CountDownLatch(1);

        void change(String v) {
            value = v;
            dispatcher.invoke("set", getChecksum(), v);
        }

        private void set(String v) {
            value = v;
            applied++;
            dispatcher.invoke("set", getChecksum(), v);
            latch.countDown();
        }

        static RemoteDispatcher register(Owner owner, SdkManager manager) throws Exception {
            return owner.dispatcher = new DispatcherBuilder(owner)
                    .add("set", Owner.class.getDeclaredMethod("set", String.class)).build(manager);
        }

        @Override public long getChecksum() { return value == null ? 0 : value.hashCode(); }
        @Override public void start() { }
        @Override public void stop() { }
        @Override public void reset() { resets++; }
    }

    static Message call(int what, String name, String value, int pid) {
        Bundle data = new Bundle();
        data.putString("key", Owner.class.getName());
        data.putString("method", name);
        data.putLong("checksum", value.hashCode());
        data.putInt("pid", pid);
        data.putSerializable("args", new Object[]{value});
        Message message = Message.obtain();
        message.what = what;
        message.setData(data);
        return message;
    }

    static void declareServiceElsewhere(Application app) {
        ServiceInfo info = new ServiceInfo();
        info.name = ApptimizeService.class.getName();
        info.packageName = app.getPackageName();
        info.processName = app.getPackageName() + ":remote";
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
    }

    @Test
    public void registeredMethodRunsWhenACallReachesTheHub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuleContext rc = new SdkProvider().getValue();
        SdkManager manager = rc.getSdkManager();
        Owner owner = new Owner();
        Owner.register(owner, manager);

        // one process, in-process client: the call resets the owner's replicated state, nothing runs twice
        owner.change("a");
        assertEquals(1, owner.resets);
        assertEquals(0, owner.applied);

        // a call from another process reaches the service's messenger and runs the registered method here;
        // the method's own replication call is not sent again
        ServiceMessengerProvider service = new ServiceMessengerProvider(manager, app, rc.getTracker());
        service.getMessenger().send(call(1, "set", "b", -1));
        assertTrue(owner.latch.await(5, TimeUnit.SECONDS));
        assertEquals("b", owner.value);
        assertEquals(1, owner.applied);
        assertEquals(1, owner.resets);

        // this process's own call handed to the service is not applied a second time
        service.handleMessage(call(1, "set", "c", android.os.Process.myPid()));
        assertEquals(1, owner.applied);

        // the verify path applies the call and gives the owner's checksum
        assertEquals("d".hashCode(), manager.getHandler(Owner.class.getName()).computeValue("set", new Object[]{"d"}));
        assertEquals("d", owner.value);
    }

    @Test
    public void trackingKeyReachesTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuleContext rc = new SdkProvider().getValue();
        SdkManager manager = rc.getSdkManager();

        manager.checkService();
        assertTrue(rc.getTracker().getEntries().isEmpty());

        // after init in a process that does not host the service, it has no service messenger, and a service-only call is reported
        declareServiceElsewhere(app);
        manager.init(app);
        assertNull(manager.getMessenger());
        manager.dispatchMessage(Message.obtain());
        manager.checkService();
        rc.getTracker().track(TrackingKeys.JSON_FAILED, new org.json.JSONException("bad"));
        List<JSONObject> entries = rc.getTracker().drain();
        assertEquals(2, entries.size());
        assertEquals(TrackingKeys.SERVICE_CHECK_FAILED, entries.get(0).getString("key"));
        assertEquals(TrackingKeys.JSON_FAILED, entries.get(1).getString("key"));
        assertTrue(entries.get(1).getString("payload").contains("bad"));
        assertTrue(rc.getTracker().getEntries().isEmpty());
    }

    // This process is not the service's: its client sends its calls to the service's process, played here by its own SdkManager
    @Test
    public void clientCallRunsTheRegisteredMethodInTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        declareServiceElsewhere(app);
        SdkStore store = new SdkStore();
        SdkManager serviceSide = new SdkManager(store);
        ServiceMessengerProvider provider = new ServiceMessengerProvider(serviceSide, app, store);
        ApptimizeService service = Robolectric.buildService(ApptimizeService.class).get();
        service.messenger = provider.getMessenger();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.onBind(new Intent(app, ApptimizeService.class)));

        RuleContext rc = new SdkProvider().getValue();
        SdkManager client = rc.getSdkManager();
        client.init(app);
        final Owner local = new Owner();
        final Owner remote = new Owner();
        Owner.register(local, client);
        Owner.register(remote, serviceSide);

        local.change("x");
        ApptimizeServiceTest.await(() -> remote.applied == 1);
        assertEquals("x", remote.value);
        assertEquals(0, local.applied);

        // another process reports a changed state: this client compares checksums and reports the difference
        provider.getMessenger().send(call(3, "changed", "y", -1));
        ApptimizeServiceTest.await(() -> !rc.getTracker().getEntries().isEmpty());
        assertEquals(TrackingKeys.CHECKSUM_MISMATCH, rc.getTracker().getEntries().get(0).getString("key"));
    }
}
