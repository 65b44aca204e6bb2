/*
 * Reads one boolean preference and returns it through a shared AtomicReference, so a caller on
 * another thread can pick up the value after the task has run. The default is stored when the key
 * is absent.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadBooleanPreferenceTask extends BaseTask {
    final PreferenceStore store;
    final AtomicReference result;
    final Context appContext;
    final String key;
    final boolean defValue;

    ReadBooleanPreferenceTask(PreferenceStore store, AtomicReference result,
                              Context appContext, String key, boolean defValue) {
        this.store = store;
        this.result = result;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override public void run() {
        // Disk reads are allowed only for this read. The finally block restores the previous
        // policy even if loading the preferences throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            SharedPreferences prefs =
                    store.getPreferences(appContext);
            result.set(prefs.getBoolean(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
