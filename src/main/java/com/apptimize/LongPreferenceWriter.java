/*
 * Migration step that writes one long value under one key, both fixed at construction, into the
 * editor it is handed.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongPreferenceWriter implements PreferenceMigration {
    final String key;
    final long value;
    final PreferenceStore store;

    LongPreferenceWriter(PreferenceStore store, String key, long value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void migrate(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // Only stages the write; committing the editor is left to the caller.
        editor.putLong(this.key, this.value);
    }
}
