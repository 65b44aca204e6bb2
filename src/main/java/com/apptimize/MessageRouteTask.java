/*
 * Routes an Android Message by its what code to one handler on the router's target. Codes 1 to 5
 * go to the post, registration, forward, register and unregister handlers, code 6 finishes the
 * target, and any other code goes to the router's unknown-message handler.
 */
package com.apptimize;

import android.os.Message;

class MessageRouteTask extends BaseTask {
    final MessageRouter router;

    final Message msg;

    MessageRouteTask(MessageRouter router, Message msg) {
        this.router = router;
        this.msg = msg;
    }

    @Override public void run() {
        // a non-zero counter lets each case fall through to the next one
        int j = SdkManager.controlFlag;
        switch (msg.what) {
            case 1:
                router.target.handlePost(msg);
                if (j == 0) { return; }

            case 2:
                router.target.handleRegistration(msg);
                if (j == 0) { return; }

            case 3:
                router.target.handleForward(msg);
                if (j == 0) { return; }

            case 4:
                router.target.handleRegister(msg);
                if (j == 0) { return; }

            case 5:
                router.target.handleUnregister(msg);
                if (j == 0) { return; }

            case 6:
                router.target.finish();
                if (j == 0) { return; }

            // With the control flag at zero, only unmatched codes land here; for example, what = 9
            // skips all six cases.
            default:
                MessageRouter.handleUnknown(router, msg);
        }
    }
}
