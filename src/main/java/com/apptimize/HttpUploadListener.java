/*
 * Callbacks for a single HTTP upload: failure, retry, success and finish events, a cancellation
 * query, and hooks for the sent request and the raw response.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

interface HttpUploadListener {
    void onFailure(String error);

    void onRetry();

    boolean isCancelled();

    void onFinished();

    void onSuccess();

    void onRequestSent(RequestBuilder<?, ?> requestBuilder, EntryStore entryStore);

    void onResponse(List<JSONObject> requestEvents, HttpURLConnection urlConnection);
}
