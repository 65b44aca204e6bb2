/*
 * Deferred send step: passes the stored message to the client's sendWithRetry and leaves any
 * retrying to that method.
 */
package com.apptimize;

import android.os.Message;

class ForwardMessageDeferredTask extends BaseTask {
    final RemoteServiceClient client;
    final Message msg;

    ForwardMessageDeferredTask(RemoteServiceClient client, Message msg) {
        this.client = client;
        this.msg = msg;
    }

    @Override public void run() {
        client.sendWithRetry(msg);
    }
}
