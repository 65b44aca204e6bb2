/*
 * Declares a start that may throw IOException and a stop, both left to subclasses.
 */
package com.apptimize;

import java.io.IOException;

public abstract class Sink {
    static final String TAG = Sink.class.getSimpleName();

    public abstract void start() throws IOException;

    public abstract void stop();

}
