/*
 * A one-method callback interface that receives each BroadcastEvent through handle.
 */
package com.apptimize;

interface EventHandler {
    void handle(BroadcastEvent event);
}
