/*
 * Acts as a service client that does no binding or forwarding: posting only resets the owner's
 * scheduler, and registering reports a connection right away.
 */
package com.apptimize;

class SessionTracer extends ServiceClient {
    private SdkManager manager;
    private ConnectionListener listener = null;

    public SessionTracer(SdkManager manager) {
        this.manager = manager;
    }

    @Override
    public int getPid() {
        return 0;
    }

    @Override
    public void bindService() {
    }

    @Override
    public void postToService(String owner, String name, long id, Object[] args) {
        // The owner picks the handler whose scheduler is reset; name, id and args are ignored.
        manager.getHandler(owner).getScheduler().reset();
    }

    @Override
    public void forwardToService(String owner, String name, long id, Object[] args) {
    }

    @Override
    public void setListener(ConnectionListener connectionListener) {
        listener = connectionListener;
    }

    @Override
    public void register() {
        // If no listener was set beforehand, registering does nothing.
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void unregister() {

    }
}
