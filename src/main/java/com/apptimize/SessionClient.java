package com.apptimize;

// The SdkManager's link to the service that keeps the state of all processes alike
abstract class SessionClient {
    public abstract void connect();

    public abstract void recordEvent(String key, String name, long checksum, Object[] args);

    public abstract void recordEventDirect(String key, String name, long checksum, Object[] args);

    public abstract void register(ConnectionListener listener);

    public abstract void start();

    public abstract void flush();

    public abstract void stop();

    public abstract int getState();
}
