/*
 * Performs one blocking HTTP request that expects a JSON object and reports the outcome by calling
 * one listener method: retry later, rejected, failure or success. An offline device, a 429 or any
 * 5xx status asks for a retry; other non-2xx statuses are rejections. I/O errors and bodies that
 * are not a JSON object are failures.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    static final String TAG = ApiClient.class.getSimpleName();
    static final int TIMEOUT_MILLIS = 15000;

    private final ConnectivityChecker connectivity;

    public ApiClient(ConnectivityChecker connectivity) {
        this.connectivity = connectivity;
    }

    public void request(String url, String method, ResponseListener<JSONObject> listener) {
        // A null checker skips the connectivity test, so the request always goes to the network.
        if (connectivity != null && connectivity.isOfflineOrDisconnected()) {
            listener.onRetryLater();
            return;
        }
        HttpURLConnection connection = null;
        int status;
        String body;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                connection.disconnect();
                // For example, 429 or 503 lead to onRetryLater, while 404 or 301 lead to
                // onRejected.
                if (status == 429 || status >= 500) {
                    listener.onRetryLater();
                } else {
                    listener.onRejected();
                }
                return;
            }
            // Only a 2xx body is read; read() closes the stream itself.
            body = read(connection.getInputStream());
        } catch (IOException e) {
            Logger.warn(TAG, "request failed: " + url, e);
            if (connection != null) {
                connection.disconnect();
            }
            listener.onFailure();
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            Logger.warn(TAG, "response is not a JSON object: " + url, e);
            // The connection is non-null here, since the body was already read through it.
            connection.disconnect();
            listener.onFailure();
            return;
        }
        // The listener receives the still-open connection; it is disconnected only after onSuccess
        // returns.
        listener.onSuccess(json, connection);
        connection.disconnect();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies chunks of up to 8192 bytes until read reports the end of the stream, then
            // decodes the whole body as UTF-8.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading or decoding throws.
            in.close();
        }
    }
}
