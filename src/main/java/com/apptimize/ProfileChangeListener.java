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
        ExperimentManager.access$1500(manager, Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
    }
}
