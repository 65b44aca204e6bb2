/*
 * Bundles the app key, context, properties, options, API client, guid, clock and developer-mode
 * checker given at construction, and when run passes itself to a new ApptimizeInitRunnable handed
 * to TaskRunner.execute.
 */
package com.apptimize;

import android.content.Context;

import java.util.Properties;

final class InitTask extends ApptimizeTask {
    InitTask(String appKey, Context context, Properties configurableProperties, ApptimizeOptions options, ApiClient apiClient, String guid, Clock clock, DeveloperModeChecker developerModeChecker) {
        this.appKey = appKey;
        this.context = context;
        this.configurableProperties = configurableProperties;
        this.options = options;
        this.apiClient = apiClient;
        this.guid = guid;
        this.clock = clock;
        this.developerModeChecker = developerModeChecker;
    }

    @Override
    public void run() {
        TaskRunner.execute(new ApptimizeInitRunnable(this));
    }

    /**
     * The fields are final and set once in the constructor, so the runnable reads the same
     * arguments the task was built with.
     */
    final String appKey;
    final Context context;
    final Properties configurableProperties;
    final ApptimizeOptions options;
    final ApiClient apiClient;
    final String guid;
    final Clock clock;
    final DeveloperModeChecker developerModeChecker;
}
