package com.apptimize;

// The SdkManager's link to the service that keeps the state of all processes alike
abstract class ServiceClient {
    public abstract void bindService();

    public abstract void postToService(String key, String name, long checksum, Object[] args);

    public abstract void forwardToService(String key, String name, long checksum, Object[] args);

    public abstract void setListener(ConnectionListener listener);

    public abstract void register();

    public abstract void unregister();

    public abstract void shutdown();

    public abstract int getPid();
}
