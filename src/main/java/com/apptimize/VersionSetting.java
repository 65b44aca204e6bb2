/*
 * Persists the experiment store's version under participant_version: save reads it from the store,
 * and load writes a saved value back into lastVersion under the store's lock.
 */
package com.apptimize;

class VersionSetting extends PersistedValue<Long> {
    final ExperimentStore store;

    VersionSetting(ExperimentStore store) {
        this.store = store;
    }

    @Override
    public String getKey() {
        return "participant_version";
    }

    @Override
    public Long save() {
        return store.getVersion();
    }

    @Override
    public void load(Long data) {
        // A null load, nothing saved yet, leaves the store's version untouched.
        if (data != null) {
            synchronized (store) {
                store.lastVersion = data;
            }
        }
    }
}
