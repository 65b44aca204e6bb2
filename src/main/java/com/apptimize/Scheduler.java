/*
 * Contract for a component that starts, stops, resets and reports a long checksum.
 */
package com.apptimize;

public interface Scheduler
{
    public long getChecksum();

    public void start();

    public void stop();

    public void reset();
}
