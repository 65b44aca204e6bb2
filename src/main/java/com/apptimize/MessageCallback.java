package com.apptimize;

import org.json.JSONObject;

// Receives the live connection's open, close and messages for a DataSyncManager.
final class MessageCallback implements ConnectionListener {
    static final long RECONNECT_DELAY_MILLIS = 5000;

    final DataSyncManager manager;
    private final DelayedTask reconnect;

    MessageCallback(final DataSyncManager manager, Object unused) {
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
    }

    // The manager's flags decide whether the connection comes back.
    @Override
    public void onDisconnected() {
        reconnect.schedule(RECONNECT_DELAY_MILLIS);
    }

    public void onMessage(JSONObject message) {
        manager.handleMessage(message, manager.config);
    }
}
