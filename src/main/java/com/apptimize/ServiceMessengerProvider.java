/*
 * Incoming messages reach this object through a MessageRouter on the SessionInfo looper;
 * handleMessage and dispatchMessage treat them as local, and handlePost and handleForward treat
 * them as coming from another process. Both paths find the RemoteDispatcher for the message's key
 * on the SdkManager, apply the call only when it is remote, and then fan out to each registered
 * client except the sender. The clients map, keyed by process id, is read and changed only under
 * its own lock, and a client whose messenger fails is dropped from it.
 */
package com.apptimize;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

// The service process's side of the hub: applies the clients' calls to its own state
// and tells the other clients what to check
class ServiceMessengerProvider extends DefaultMessengerProvider {
    /**
     * Bundle keys of incoming requests; the pid names the sender, which is left out of every
     * fan-out.
     */
    static final String KEY_HANDLER = "key";
    static final String KEY_METHOD = "method";
    static final String KEY_CHECKSUM = "checksum";
    static final String KEY_PID = "pid";
    static final String KEY_ARGS = "args";

    private final SdkManager manager;
    private final SdkStore hub;
    private final Messenger messenger;
    /**
     * A later registration for the same pid replaces the earlier messenger.
     */
    private final Map<Integer, Messenger> clients = new HashMap<Integer, Messenger>();

    ServiceMessengerProvider(SdkManager manager, Context context, SdkStore hub) {
        this.manager = manager;
        this.hub = hub;
        this.messenger = new Messenger(new MessageRouter(this, SessionInfo.getInstance().getLooper()));
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public void handleMessage(Message message) {
        post(message, false);
    }

    @Override
    public void dispatchMessage(Message message) {
        forward(message, false);
    }

    void handlePost(Message msg) {
        post(msg, true);
    }

    void handleForward(Message msg) {
        forward(msg, true);
    }

    // A client registers its reply messenger
    void handleRegistration(Message msg) {
        int pid = msg.getData().getInt(KEY_PID);
        synchronized (clients) {
            clients.put(pid, msg.replyTo);
        }
        // In ServiceReplyTask, what 3 with a non-zero arg1 is the connected notice.
        Message reply = Message.obtain();
        reply.what = 3;
        reply.arg1 = 1;
        send(pid, msg.replyTo, reply);
    }

    /**
     * Takes the pid from arg1, sends no reply, and ignores a message without replyTo.
     */
    void handleRegister(Message msg) {
        if (msg.replyTo != null) {
            synchronized (clients) {
                clients.put(msg.arg1, msg.replyTo);
            }
        }
    }

    void handleUnregister(Message msg) {
        synchronized (clients) {
            clients.remove(msg.arg1);
        }
    }

    // A client stops the SDK: every process is told to stop it too
    void finish() {
        Map<Integer, Messenger> all;
        synchronized (clients) {
            // Copied and cleared under the lock, so no remote send happens while the lock is held.
            all = new HashMap<Integer, Messenger>(clients);
            clients.clear();
        }
        for (Map.Entry<Integer, Messenger> client : all.entrySet()) {
            Message order = Message.obtain();
            // In ServiceReplyTask, what 5 marks the client stopping and disables the SDK.
            order.what = 5;
            send(client.getKey(), client.getValue(), order);
        }
    }

    // A replicated call: applied here if it came from another process, then verified by the others
    private void post(Message msg, boolean remote) {
        Bundle data = msg.getData();
        String key = data.getString(KEY_HANDLER);
        String name = data.getString(KEY_METHOD);
        long checksum = data.getLong(KEY_CHECKSUM);
        int sender = data.getInt(KEY_PID);
        Object[] args = (Object[]) data.getSerializable(KEY_ARGS);
        RemoteDispatcher handler = manager.getHandler(key);
        if (handler == null) {
            Logger.warn(ApptimizeService.TAG, "no handler for " + key);
            return;
        }
        // If the remote call applied and the handler's scheduler checksum now differs from the
        // sender's, the mismatch is tracked as key and name joined by a dot, e.g. A and b give
        // "A.b"; the fan-out goes ahead either way.
        if (remote && handler.apply(name, args) && handler.getScheduler() != null
                && handler.getScheduler().getChecksum() != checksum) {
            Logger.debug(ApptimizeService.TAG, "checksum of " + key + " differs after " + name);
            hub.track(TrackingKeys.VALUE_MISMATCH, key + "." + name);
        }
        for (Map.Entry<Integer, Messenger> client : others(sender).entrySet()) {
            Bundle verify = new Bundle();
            verify.putString(KEY_HANDLER, key);
            verify.putString(KEY_METHOD, name);
            verify.putLong(KEY_CHECKSUM, checksum);
            verify.putSerializable(KEY_ARGS, args);
            Message reply = Message.obtain();
            // what 2 asks each other client to verify the call against the sender's checksum.
            reply.what = 2;
            reply.setData(verify);
            send(client.getKey(), client.getValue(), reply);
        }
    }

    // A call without verification (or a change notice): applied here if it came from another process,
    // then the others compare their checksum
    private void forward(Message msg, boolean remote) {
        Bundle data = msg.getData();
        String key = data.getString(KEY_HANDLER);
        String name = data.getString(KEY_METHOD);
        long checksum = data.getLong(KEY_CHECKSUM);
        int sender = data.getInt(KEY_PID);
        RemoteDispatcher handler = manager.getHandler(key);
        if (handler == null) {
            Logger.warn(ApptimizeService.TAG, "no handler for " + key);
            return;
        }
        // After a remote call has applied, the service's own new checksum replaces the sender's
        // for the notice.
        if (remote && handler.apply(name, (Object[]) data.getSerializable(KEY_ARGS)) && handler.getScheduler() != null) {
            checksum = handler.getScheduler().getChecksum();
        }
        // Without a scheduler there is no checksum to send, so no client is notified.
        if (handler.getScheduler() == null) {
            return;
        }
        for (Map.Entry<Integer, Messenger> client : others(sender).entrySet()) {
            Bundle sync = new Bundle();
            sync.putString(KEY_HANDLER, key);
            sync.putLong(KEY_CHECKSUM, checksum);
            Message notice = Message.obtain();
            // what 1 carries only key and checksum; ServiceReplyTask hands it to scheduleSync.
            notice.what = 1;
            notice.setData(sync);
            send(client.getKey(), client.getValue(), notice);
        }
    }

    private Map<Integer, Messenger> others(int sender) {
        Map<Integer, Messenger> result = new HashMap<Integer, Messenger>();
        synchronized (clients) {
            for (Map.Entry<Integer, Messenger> client : clients.entrySet()) {
                // Clients registered with a null replyTo are skipped.
                if (client.getKey() != sender && client.getValue() != null) {
                    result.put(client.getKey(), client.getValue());
                }
            }
        }
        return result;
    }

    private void send(int pid, Messenger target, Message message) {
        if (target == null) {
            return;
        }
        try {
            target.send(message);
        } catch (RemoteException e) {
            Logger.warn(ApptimizeService.TAG, "client " + pid + " is gone", e);
            synchronized (clients) {
                clients.remove(pid);
            }
        }
    }
}
