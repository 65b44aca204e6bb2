package com.apptimize;

import org.json.JSONObject;

// Receives the live connection's open, close and messages for a DataSyncManager.
final class MessageCallback implements ConnectionListener {
    static final long RECONNECT_DELAY_MILLIS = 5000;

    final DataSyncManager manager;
    private final DelayedTask reconnect;

    MessageCallback(final DataSyncManager manager) {
        this.manager = manager;
        this.reconnect = new DelayedTask(new Runnable() {
            @Override
            public void run() {
                manager.startSync();
            }
        });
    }

    @Override
    public void onConnected() {
        Logger.debug(DataSyncManager.logTag, "dashboard connected");
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                manager.sendIdentity(AppUtils.getDeviceName(manager.config.getOptions(), manager.deviceId));
                manager.sendVariables();
            }
        });
    }

    // The manager's flags decide whether the connection comes back.
    @Override
    public void onDisconnected() {
        reconnect.schedule(RECONNECT_DELAY_MILLIS);
    }

    // Handled on the SDK thread, like the app's own calls.
    public void onMessage(final JSONObject message) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                manager.handleMessage(message, manager.config);
            }
        });
    }
}
