package com.apptimize;

public interface Scheduler
{
    public long getTime();

    public void start();

    public void stop();

    public void reset();
}
