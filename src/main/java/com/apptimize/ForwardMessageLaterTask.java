/*
 * Runs later to hand the stored Android Message to the client's sendWithRetry, which does any
 * retrying itself.
 */
package com.apptimize;

import android.os.Message;

class ForwardMessageLaterTask extends BaseTask {
    final RemoteServiceClient client;
    final Message msg;

    ForwardMessageLaterTask(RemoteServiceClient client, Message msg) {
        this.client = client;
        this.msg = msg;
    }

    @Override public void run() {
        client.sendWithRetry(msg);
    }
}
