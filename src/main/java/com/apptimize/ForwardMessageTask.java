/*
 * Sends the stored message through the client's sendWithRetry when run, and does nothing else.
 */
package com.apptimize;

import android.os.Message;

class ForwardMessageTask extends BaseTask {
    final RemoteServiceClient client;
    final Message msg;

    ForwardMessageTask(RemoteServiceClient client, Message msg) {
        this.client = client;
        this.msg = msg;
    }

    @Override public void run() {
        client.sendWithRetry(msg);
    }
}
