/*
 * Handles a profile change by calling updateAttributes on the ExperimentManager with two empty
 * maps. It does nothing once the manager is disposed.
 */
package com.apptimize;

import java.util.Collections;

class ProfileChangeListener {
    final ExperimentManager manager;

    ProfileChangeListener(ExperimentManager manager) {
        this.manager = manager;
    }

    void onProfilesChanged() {
        if (manager.disposed) {
            return;
        }
        manager.updateAttributes(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
    }
}
