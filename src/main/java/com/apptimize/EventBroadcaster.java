/*
 * Broadcaster that unpacks a composite event and dispatches its contained events, in iteration
 * order, to the handler given at construction.
 */
package com.apptimize;

/**
 * Sends each contained event to the handler.
 */
public class EventBroadcaster extends Broadcaster {

    private final EventHandler handler;

    public EventBroadcaster(EventHandler eventHandler) {
        this.handler = eventHandler;
    }

    @Override
    public void broadcast(BroadcastEvent event) {
        // When this flag is set, only the first contained event is dispatched.
        boolean stop = LoopGuard.enabled;
        for (BroadcastEvent currentEvent : event.getEvents()) {
            currentEvent.dispatch(handler);

            if (stop) {
                break;
            }
        }
    }
}
