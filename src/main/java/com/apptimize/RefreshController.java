/*
 * One private lock guards the pending EntryStore, the customer user id and the scheduled flag.
 * markScheduled and prepare act as a gate: after one successful markScheduled, later calls return
 * false until prepare clears the flag. runOneIteration asks the refresher's manager to upload
 * pending events, and uploadEntries then removes the uploaded entries from the pending store.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;

/** Owns the pending event entries and runs one upload per refresh iteration. */
class RefreshController {
    final ExperimentsRefresher refresher;
    final EntryStore pending = new EntryStore();
    private final Object lock = new Object();
    private volatile boolean scheduled;
    private String customerUserId;

    RefreshController(ExperimentsRefresher refresher) {
        this.refresher = refresher;
    }

    static Object getLock(RefreshController controller) {
        return controller.lock;
    }

    static void checkReady(RefreshController controller) {
        if (controller.refresher == null) {
            throw new IllegalStateException("refresh controller is not attached");
        }
    }

    static void addEntry(RefreshController controller, RequestBuilder builder, EntryStore store) {
        try {
            // The entry goes into the store that is passed in. If building or serializing throws
            // JSONException, only this one event is logged and dropped.
            store.add(builder.build().toJson());
        } catch (JSONException e) {
            Logger.warn(ExperimentsRefresher.TAG, "cannot record event", e);
        }
    }

    static void sendUserId(RefreshController controller, String userId) {
        synchronized (controller.lock) {
            controller.customerUserId = userId;
        }
    }

    String getCustomerUserId() {
        synchronized (lock) {
            return customerUserId;
        }
    }

    /**
     * Returns true only on the first call after construction or after prepare. For example, two
     * calls in a row return true and then false.
     */
    boolean markScheduled() {
        synchronized (lock) {
            if (scheduled) {
                return false;
            }
            scheduled = true;
            return true;
        }
    }

    void prepare() {
        synchronized (lock) {
            // Clearing the flag lets the next markScheduled succeed.
            scheduled = false;
        }
    }

    void runOneIteration() {
        ExperimentManager manager = refresher.manager;
        // If the refresher has no manager yet, this iteration does nothing.
        if (manager != null) {
            manager.uploadPendingEvents();
        }
    }

    void uploadEntries(List entries, HttpURLConnection connection) {
        synchronized (lock) {
            // The connection is not used. The removal runs under the lock, so it cannot interleave
            // with other locked access to the controller's state.
            pending.removeAll(entries);
        }
    }
}
