package com.apptimize;

abstract class ServiceClient extends SessionClient {
    public abstract void bindService();

    public abstract void postToService(String key, String name, long checksum, Object[] args);

    public abstract void forwardToService(String key, String name, long checksum, Object[] args);

    public abstract void setListener(ConnectionListener listener);

    public abstract void register();

    public abstract void unregister();

    public abstract void shutdown();

    public abstract int getPid();

    @Override
    public void connect() {
        bindService();
    }

    @Override
    public void recordEvent(String key, String name, long checksum, Object[] args) {
        postToService(key, name, checksum, args);
    }

    @Override
    public void recordEventDirect(String key, String name, long checksum, Object[] args) {
        forwardToService(key, name, checksum, args);
    }

    @Override
    public void register(ConnectionListener listener) {
        setListener(listener);
    }

    @Override
    public void start() {
        register();
    }

    @Override
    public void flush() {
        unregister();
    }

    @Override
    public void stop() {
        shutdown();
    }

    @Override
    public int getState() {
        return getPid();
    }
}
