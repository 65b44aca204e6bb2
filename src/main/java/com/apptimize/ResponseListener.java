/*
 * The four outcomes of a request: success with parsed data and the connection, rejection, retry
 * later, and failure.
 */
package com.apptimize;

import java.net.HttpURLConnection;

interface ResponseListener<T> {
    void onSuccess(T data, HttpURLConnection connection);

    void onRejected();

    void onRetryLater();

    void onFailure();
}
