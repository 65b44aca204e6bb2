/*
 * Abstract sender of broadcast events; subclasses decide how delivery happens.
 */
package com.apptimize;

abstract class Broadcaster {
    abstract void broadcast(BroadcastEvent event);
}
