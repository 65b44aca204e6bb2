/*
 * Android service connection for the remote client. On connect it wraps the binder in a Messenger,
 * stores it on the client and sends the registration. On disconnect it resets the client.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class ClientServiceConnection implements ServiceConnection {
    private final RemoteServiceClient client;

    ClientServiceConnection(RemoteServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A null binder is logged and leaves the client without a messenger, and no registration
        // is sent.
        if (binder == null) {
            Logger.warn(RemoteServiceClient.TAG, "service gave no binder");
            return;
        }
        client.serviceMessenger = new Messenger(binder);
        client.sendRegistration();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.reset();
    }
}
