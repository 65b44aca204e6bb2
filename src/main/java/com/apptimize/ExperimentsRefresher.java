/*
 * Builds and posts the upload of participation state, attributes, pending events and tracker
 * reports, and schedules RefreshTask runs on the shared executor. It owns the RefreshController
 * that EventLog also uses, so scheduling and event storage meet there. attach() stores a manager
 * and a listener that fans each flush and value update out to that manager's listeners. upload()
 * serializes one JSON body and tries the URLs in order, stopping at the first 2xx answer, which
 * drains the tracker and runs the enabled-callback task.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Schedules and performs the upload of the participation state and the pending events. */
public class ExperimentsRefresher {
    static final String TAG = ExperimentsRefresher.class.getSimpleName();

    final Config config;
    final RefreshController controller;
    /**
     * These three are volatile so values written by attach on one thread are visible to other
     * threads.
     */
    volatile RefreshListener listener;
    volatile CallbackHost callback;
    volatile ExperimentManager manager;
    private final long uploadDelayMillis;
    /**
     * Read and written only inside the synchronized schedule and stop.
     */
    private ScheduledFuture<?> pendingUpload;

    public ExperimentsRefresher(Config config, long uploadDelayMillis) {
        this.config = config;
        this.uploadDelayMillis = uploadDelayMillis;
        this.controller = new RefreshController(this);
    }

    void attach(final ExperimentManager manager) {
        this.manager = manager;
        // The listener reads manager.listeners on each call, so listeners added to the manager
        // after attach still receive events.
        this.listener = new RefreshListener() {
            @Override
            public void onEntryFlushed(String reason, RequestBuilder builder, EntryStore store) {
                for (RefreshListener l : manager.listeners) {
                    l.onEntryFlushed(reason, builder, store);
                }
            }

            @Override
            public void onValueUpdated(String key, String value) {
                for (RefreshListener l : manager.listeners) {
                    l.onValueUpdated(key, value);
                }
            }
        };
    }

    /** Uploads soon (now). */
    public void requestRefresh() {
        schedule(0);
    }

    /** Uploads after the upload delay, once for all the changes made meanwhile. */
    public void scheduleUpload() {
        schedule(uploadDelayMillis);
    }

    private synchronized void schedule(long delayMillis) {
        // markScheduled runs in both cases; a delayed request is dropped when it returns false, so
        // several scheduleUpload calls within the delay share one upload, while a zero delay
        // always schedules a new task.
        if (!controller.markScheduled() && delayMillis > 0) {
            return;
        }
        // Only the latest future is kept, so stop() can cancel only the most recently scheduled
        // task.
        pendingUpload = Schedulers.executor.schedule(new RefreshTask(controller), delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Drops the waiting timer; what is pending goes up with the next upload. */
    public synchronized void stop() {
        if (pendingUpload != null) {
            // cancel(false) lets a run that has already started finish.
            pendingUpload.cancel(false);
            pendingUpload = null;
        }
        controller.prepare();
    }

    /**
     * Posts the participation state, the attributes and the pending events to the first upload URL that accepts
     * them; returns that connection, or null when none did.
     */
    public HttpURLConnection upload(List uploadUrls, ExperimentState state, ParticipantState participation, Map pendingAttributes, Map attributes, long version, List pendingEvents, ResolvedState current) {
        byte[] body;
        try {
            JSONObject json = new JSONObject();
            json.put("participation", participation.toJson());
            json.put("attributes", new JSONObject(pendingAttributes));
            json.put("userAttributes", new JSONObject(attributes));
            json.put("version", version);
            json.put("metadataVersion", state.getExperiment().getVersion());
            // org.json drops a key put with Java null, so JSONObject.NULL keeps customerUserId in
            // the body as an explicit null.
            json.put("customerUserId", controller.getCustomerUserId() != null ? controller.getCustomerUserId() : JSONObject.NULL);
            // Without a resolved state the enrolled ids are sent as an empty array.
            json.put("enrolledTestIds", new JSONArray(current != null ? current.getIdSet() : new ArrayList<Long>()));
            json.put("events", new JSONArray(pendingEvents));
            json.put("reports", new JSONArray(config.getTracker().getEntries()));
            // The body is built once so every URL tried receives the same bytes; a JSON or
            // encoding failure is logged and returns null before any connection is opened.
            body = json.toString().getBytes("UTF-8");
        } catch (JSONException | IOException e) {
            Logger.error(TAG, "cannot build the upload", e);
            return null;
        }
        // URLs are tried in list order; a non-2xx code or an IOException only logs and moves on to
        // the next one.
        for (Object url : uploadUrls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(String.valueOf(url)).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Connect and read each give up after 10 seconds, bounding how long one URL can
                // block the loop.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The byte count is known in advance, so it is sent as a fixed length instead of
                // buffering the whole body in the connection.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                int code = connection.getResponseCode();
                // Any 2xx counts as accepted, for example 200 or 204; codes such as 304 or 500
                // fall through to the warning.
                if (code >= 200 && code < 300) {
                    config.getTracker().drain();
                    new EnabledCallbackTask(this, config).run();
                    // The finally block still runs before the method returns, so the caller
                    // receives a connection that has already been disconnected.
                    return connection;
                }
                Logger.warn(TAG, "upload to " + url + " refused: " + code);
            } catch (IOException e) {
                Logger.warn(TAG, "upload to " + url + " failed", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Null when the URL list is empty or every URL refused or failed.
        return null;
    }
}
