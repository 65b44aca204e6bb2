/*
 * Each dispatcher registers itself with the SdkManager under its key and sends named calls with a
 * checksum. invoke sends through recordEvent, while forward, notifyReset and notifyChanged send
 * through recordEventDirect. Incoming calls come in through apply, which finds the registered
 * method by name and invokes it on the owner by reflection. A thread-local flag set during apply
 * mutes outgoing calls on that thread. Without a manager, the dispatcher registers nothing and
 * drops every outgoing call.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

// Replicates the state changes of its owner through the SdkManager: calls go to the service,
// which applies them with the owner's registered methods and checks the checksums
class RemoteDispatcher {
    static final String RESET = "reset";
    static final String CHANGED = "changed";
    private static final String TAG = RemoteDispatcher.class.getSimpleName();
    /**
     * The flag is per thread, so replaying on one thread does not mute outgoing calls on another,
     * and an unset value counts as false.
     */
    private static final ThreadLocal<Boolean> replaying = new ThreadLocal<Boolean>();

    final String key;
    private final Object owner;
    private final Map<String, Method> methods;
    private final SdkManager manager;

    RemoteDispatcher(String key, Object owner, Map<String, Method> methods, SdkManager manager) {
        this.key = key;
        this.owner = owner;
        this.methods = methods;
        this.manager = manager;
        // A null manager leaves the dispatcher inert: it is not registered, and invoke and forward
        // both return early.
        if (manager != null) {
            manager.registerHandler(key, this);
        }
    }

    public void invoke(String name, long checksum, Object... args) {
        // Skipping during replay stops a replicated call from being recorded a second time.
        if (manager == null || Boolean.TRUE.equals(replaying.get())) {
            return;
        }
        manager.recordEvent(key, name, checksum, args);
    }

    void forward(String name, long checksum, Object... args) {
        if (manager == null || Boolean.TRUE.equals(replaying.get())) {
            return;
        }
        manager.recordEventDirect(key, name, checksum, args);
    }

    public void notifyReset(long checksum) {
        forward(RESET, checksum);
    }

    public void notifyChanged(long checksum) {
        forward(CHANGED, checksum);
    }

    public Scheduler getScheduler() {
        // Only an owner that implements Scheduler has a checksum; any other owner gives null here
        // and 0 from computeValue.
        return owner instanceof Scheduler ? (Scheduler) owner : null;
    }

    boolean hasMethod(String name) {
        return methods.containsKey(name);
    }

    // Applies a replicated call to this process's copy; the owner's own calls made meanwhile are not sent again
    boolean apply(String name, Object[] args) {
        Method method = methods.get(name);
        if (method == null) {
            return false;
        }
        replaying.set(Boolean.TRUE);
        try {
            // setAccessible lets the registered methods be called even when they are private.
            method.setAccessible(true);
            // A null args array becomes an empty array, so zero-argument methods can still be
            // invoked.
            method.invoke(owner, args == null ? new Object[0] : args);
            return true;
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "cannot call " + name, e);
        } catch (InvocationTargetException e) {
            // Logs the exception that the method itself threw, not the reflective wrapper.
            Logger.error(TAG, "call failed: " + name, e.getCause());
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "wrong arguments for " + name, e);
        } finally {
            // Runs on every exit path, so a failed call does not leave the thread muted.
            replaying.remove();
        }
        // Reached only after one of the three caught exceptions.
        return false;
    }

    // Applies the call and gives the owner's checksum afterwards
    public long computeValue(String name, Object[] args) {
        // The result of apply is ignored, so a missing or failing method still yields the owner's
        // current checksum.
        apply(name, args);
        Scheduler scheduler = getScheduler();
        return scheduler == null ? 0L : scheduler.getChecksum();
    }
}
