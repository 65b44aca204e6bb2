package com.apptimize;

import android.os.Message;
import android.os.Messenger;

// Outside the service process there is no service messenger: every call is a no-op
class DefaultMessengerProvider {
    public Messenger getMessenger() {
        return null;
    }

    public void handleMessage(Message message) {
    }

    public void dispatchMessage(Message message) {
    }

    public void recordTimestamp(String category, long value) {
    }
}
