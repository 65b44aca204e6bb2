/*
 * Bundles a settings store, the setting that failed to save and the JSON exception; its string
 * form is the exception's own, or "null" when there is none.
 */
package com.apptimize;

import org.json.JSONException;

final class SaveErrorReport {
    final SettingsStore store;
    final Object setting;
    final JSONException exception;

    SaveErrorReport(SettingsStore store, Object setting, JSONException exception) {
        this.store = store;
        this.setting = setting;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return String.valueOf(exception);
    }
}
