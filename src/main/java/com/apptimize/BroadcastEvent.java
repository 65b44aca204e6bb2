/*
 * Event that can list its sub-events and dispatch itself to a handler.
 */
package com.apptimize;

interface BroadcastEvent {
    Iterable<BroadcastEvent> getEvents();

    void dispatch(EventHandler handler);
}
