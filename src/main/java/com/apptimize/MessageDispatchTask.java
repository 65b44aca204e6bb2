/*
 * Wraps one Message for a RemoteServiceClient so that sending it through sendWithRetry can be
 * queued as a task.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends ApptimizeTask {
    MessageDispatchTask(RemoteServiceClient client, Message message) {
        this.client = client;
        this.message = message;
    }

    @Override
    public void run() {
        client.sendWithRetry(message);
    }

    final RemoteServiceClient client;
    final Message message;
}
