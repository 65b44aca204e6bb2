/*
 * Each message that arrives on the given looper is wrapped with this handler in a ServiceReplyTask
 * and run at once through Dispatcher, which catches and logs any failure instead of letting it
 * escape the looper.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Receives the service's replies in this process
class ConnectionMessageHandler extends Handler {
    final RemoteServiceClient client;

    ConnectionMessageHandler(RemoteServiceClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        Dispatcher.run(RemoteServiceClient.TAG, new ServiceReplyTask(this, msg));
    }

    /**
     * Logs the message's what code as a warning and does nothing else.
     */
    static void handleUnknown(ConnectionMessageHandler handler, Message msg) {
        Logger.warn(RemoteServiceClient.TAG, "unknown message from the service: " + msg.what);
    }
}
