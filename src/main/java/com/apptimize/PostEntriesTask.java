/*
 * Uploads the given entries over the given HTTP connection through the controller. The
 * controller's readiness check is called first, so it runs before each upload made by this task.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends BaseTask {
    final RefreshController controller;

    final List postedEntries;

    final HttpURLConnection httpURLConnection;

    PostEntriesTask(RefreshController controller, List postedEntries, HttpURLConnection httpURLConnection) {
        this.controller = controller;
        this.postedEntries = postedEntries;
        this.httpURLConnection = httpURLConnection;
    }

    @Override public void run() {
        RefreshController.checkReady(controller);
        controller.uploadEntries(postedEntries, httpURLConnection);
    }
}
