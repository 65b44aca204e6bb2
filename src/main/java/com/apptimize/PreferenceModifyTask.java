/*
 * Applies a migration to the app's shared preferences: the migration reads the current values and
 * writes its changes through a single editor, which is then committed synchronously.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferenceModifyTask extends BaseTask {
    final PreferenceStore store;

    final Context appContext;

    final PreferenceMigration modifier;

    PreferenceModifyTask(PreferenceStore store, Context appContext, PreferenceMigration modifier) {
        this.store = store;
        this.appContext = appContext;
        this.modifier = modifier;
    }

    @Override public void run() {
        SharedPreferences prefs = store.getPreferences(appContext);
        // Lifting StrictMode's disk-write check lets the synchronous commit run on this thread
        // without a policy violation. The finally block restores the old policy even if the
        // migration throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            modifier.migrate(prefs, editor);
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
