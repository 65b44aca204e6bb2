/*
 * Fetches the app's metadata JSON on a single background thread and keeps a refresh timer running.
 * Only the most recently constructed manager is current: building one stops the previous one, and
 * the static callbacks route responses and completions to whichever manager is current. A static
 * syncEnabled gate, guarded by the class lock, lets one sync run at a time. attemptSync closes the
 * gate, and completeSync or handleFailure reopen it. Retries are scheduled on the same executor
 * after retryDelayMillis.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SyncManager {
    static final String TAG = SyncManager.class.getSimpleName();
    static final String DEFAULT_SERVER = "https://sdk.example.com";
    /**
     * Defaults are 30 000 ms before a retry and 15 × 60 × 1000 = 900 000 ms (15 minutes) between
     * refreshes. retryDelayMillis is read each time a retry is scheduled, while the refresh period
     * is read once, in the constructor.
     */
    static long retryDelayMillis = 30000;
    static long refreshPeriodMillis = 15 * 60 * 1000;

    private static SyncManager current;
    /**
     * Static synchronized methods and synchronized (SyncManager.class) blocks lock the same class
     * monitor, so every access to current and syncEnabled is serialized across instances.
     */
    private static boolean syncEnabled = true;

    final Config config;
    final ExperimentManager experimentManager;
    ResponseParser responseHandler;
    private final ApiClient apiClient;
    private final List<String> urls;
    private final RefreshTimer refreshTimer;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    public SyncManager(String serverAddress, String appKey, ApiClient apiClient, ExperimentManager experimentManager, Config config) {
        String server = serverAddress == null ? DEFAULT_SERVER : serverAddress;
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        this.urls = Collections.singletonList(server + "/metadata/" + appKey + ".json");
        this.apiClient = apiClient;
        this.experimentManager = experimentManager;
        this.config = config;
        this.refreshTimer = new RefreshTimer(this, refreshPeriodMillis);
        // Stopping the old manager shuts down its executor, so its pending syncs and retries never
        // run. Reopening the gate lets the new manager sync at once, even if the old one was
        // mid-request.
        synchronized (SyncManager.class) {
            if (current != null) {
                current.stop();
            }
            current = this;
            syncEnabled = true;
        }
    }

    static synchronized SyncManager getCurrent() {
        return current;
    }

    public void start() {
        sync();
    }

    public void stop() {
        refreshTimer.stop();
        // After shutdownNow, sync, scheduleNext and completeSync's retry all see isShutdown and do
        // nothing for this instance.
        executor.shutdownNow();
    }

    public void sync() {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new SyncRetryTask(this, config));
    }

    boolean attemptSync() {
        synchronized (SyncManager.class) {
            // Fails when another sync holds the gate or when this manager has been replaced. After
            // a success the gate stays closed until completeSync or handleFailure reopens it.
            if (!syncEnabled || current != this) {
                return false;
            }
            syncEnabled = false;
        }
        // The batch request runs synchronously on the calling thread; the hex form of the URL
        // list's hash code is passed along with it.
        new UrlBatchRequestTask(urls, apiClient, Integer.toHexString(urls.hashCode())).run();
        return true;
    }

    void handleFailure() {
        Logger.debug(TAG, "the previous sync never completed, the next one may start");
        setSyncEnabled(true);
    }

    void scheduleNext() {
        if (!executor.isShutdown()) {
            // Stopping first means start is never called on a timer that is still running.
            refreshTimer.stop();
            refreshTimer.start();
        }
    }

    static void handleSyncResponse(JSONObject data, HttpURLConnection connection, String urlsHash) {
        SyncManager manager = getCurrent();
        if (manager != null) {
            // Responses that arrive with no current manager are dropped. Otherwise handling runs
            // on the SDK thread, and the caller blocks until it finishes.
            TaskRunner.runAndWait(new ResponseHandlerTask(manager, data, connection, urlsHash));
        }
    }

    static void completeSync(boolean retry) {
        SyncManager manager;
        synchronized (SyncManager.class) {
            syncEnabled = true;
            manager = current;
        }
        // The gate reopens whether or not a retry follows. The retry goes to the current manager,
        // which may differ from the one that started the sync.
        if (retry && manager != null && !manager.executor.isShutdown()) {
            manager.executor.schedule(new SyncRetryTask(manager, manager.config), retryDelayMillis, TimeUnit.MILLISECONDS);
        }
    }

    static synchronized void setSyncEnabled(boolean enabled) {
        syncEnabled = enabled;
    }
}
