/*
 * Runs on the looper it is given. Each incoming message is wrapped in a MessageRouteTask and
 * handed to Dispatcher.run under the service's tag. handleUnknown only logs the message's what
 * code.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Receives the clients' messages in the service process
class MessageRouter extends Handler {
    final ServiceMessengerProvider target;

    MessageRouter(ServiceMessengerProvider target, Looper looper) {
        super(looper);
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        Dispatcher.run(ApptimizeService.TAG, new MessageRouteTask(this, msg));
    }

    static void handleUnknown(MessageRouter router, Message msg) {
        Logger.warn(ApptimizeService.TAG, "unknown message from a client: " + msg.what);
    }
}
