/*
 * Forwards app lifecycle events to a shared ExperimentManager, and does nothing once that manager
 * is disposed. A resume logs a foreground event and raises the run depth by one. A pause or an app
 * background logs a background event and lowers it by one, and an app background also stops the
 * refresher.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;

class ActivityLifecycleListener implements ManagerCallback {

    final ExperimentManager manager;

    ActivityLifecycleListener(ExperimentManager man) {
        this.manager = man;
    }

    @Override
    public void onAppBackground() {
        if (manager.disposed) {
            return;
        }

        manager.eventLog.onBackground();
        manager.refresher.stop();
        manager.adjustRunDepth(-1);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (manager.disposed) {
            return;
        }

        manager.eventLog.onForeground();

        // Calls updateAttributes with two empty maps when the manager is disabled or the activity
        // is explicitly enabled.
        if (!manager.enabled || AppUtils.isExplicitlyEnabled(activity)) {
            manager.updateAttributes(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        }

        manager.adjustRunDepth(1);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (manager.disposed) {
            return;
        }

        manager.eventLog.onBackground();
        manager.adjustRunDepth(-1);
    }
}
