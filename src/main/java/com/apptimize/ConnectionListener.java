/*
 * Callback pair for being told of connecting and of disconnecting.
 */
package com.apptimize;

public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
}
