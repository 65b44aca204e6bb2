package com.apptimize;

// The in-process session client's vocabulary
abstract class MethodHook extends ServiceClient {
    public abstract void onStart();

    public abstract void afterCall(String key, String name, long checksum, Object[] args);

    public abstract void beforeCall(String key, String name, long checksum, Object[] args);

    public abstract void notifyListener();

    public abstract void onReset();

    public abstract void onStop();

    public abstract int getPriority();

    @Override
    public void bindService() {
        onStart();
    }

    @Override
    public void postToService(String key, String name, long checksum, Object[] args) {
        afterCall(key, name, checksum, args);
    }

    @Override
    public void forwardToService(String key, String name, long checksum, Object[] args) {
        beforeCall(key, name, checksum, args);
    }

    @Override
    public void register() {
        notifyListener();
    }

    @Override
    public void unregister() {
        onReset();
    }

    @Override
    public void shutdown() {
        onStop();
    }

    @Override
    public int getPid() {
        return getPriority();
    }
}
