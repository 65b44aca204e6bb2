/*
 * Retry step that resends the stored message through the client's sendWithRetry; the task itself
 * makes one call.
 */
package com.apptimize;

import android.os.Message;

class ForwardMessageRetryTask extends BaseTask {
    final RemoteServiceClient client;
    final Message msg;

    ForwardMessageRetryTask(RemoteServiceClient client, Message msg) {
        this.client = client;
        this.msg = msg;
    }

    @Override public void run() {
        client.sendWithRetry(msg);
    }
}
