/*
 * Message callbacks kept in a copy-on-write list, so one thread can register while another
 * iterates.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackRegistry {
    final List<MessageCallback> callbacks = new CopyOnWriteArrayList<MessageCallback>();

    public void register(MessageCallback callback) {
        callbacks.add(callback);
    }
}
