package com.apptimize;

class SessionTracer extends MethodHook {
    private SdkManager manager;
    private ConnectionListener listener = null;

    public SessionTracer(SdkManager manager) {
        this.manager = manager;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void afterCall(String owner, String name, long id, Object[] args) {
        manager.getHandler(owner).getScheduler().reset();
    }

    @Override
    public void beforeCall(String owner, String name, long id, Object[] args) {
    }

    @Override
    public void setListener(ConnectionListener connectionListener) {
        listener = connectionListener;
    }

    @Override
    public void notifyListener() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onReset() {

    }
}
