/*
 * When run, asks the settings store to save all its settings.
 */
package com.apptimize;

final class SettingsSaveTask extends BaseTask {
    final SettingsStore store;

    SettingsSaveTask(SettingsStore store) {
        this.store = store;
    }

    @Override public void run() {
        store.saveAll();
    }
}
