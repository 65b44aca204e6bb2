/*
 * Acts for a ConnectionMessageHandler on one reply from the service, chosen by its what code: 1
 * schedules a sync, 2 verifies a reply, 4 clears state, 3 reports connect or disconnect to the
 * listener, 5 marks the client stopping and disables the SDK, and anything else goes to
 * handleUnknown.
 */
package com.apptimize;

import android.os.Message;

class ServiceReplyTask extends BaseTask {
    final ConnectionMessageHandler handler;

    final Message msg;

    ServiceReplyTask(ConnectionMessageHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override public void run() {
        // a non-zero counter lets each case fall through to the next one
        int i = SdkManager.controlFlag;
        switch (msg.what) {
            case 1:
                handler.client.scheduleSync(msg);
                if (i == 0) { return; }

            case 2:
                handler.client.verifyReply(msg);
                if (i == 0) { return; }

            case 4:
                handler.client.clearState();
                if (i == 0) { return; }

            case 3:
                // With no listener, a case 3 message, or one that fell through to it, ends here.
                if (handler.client.listener == null) { return; }
                if (msg.arg1 != 0) {
                    handler.client.listener.onConnected();
                    if (i == 0) { return; }
                }
                handler.client.listener.onDisconnected();
                if (i == 0) { return; }

            case 5:
                handler.client.stopping = true;
                Apptimize.disable();
                if (i == 0) { return; }

            default:
                ConnectionMessageHandler.handleUnknown(handler, msg);
        }
    }
}
