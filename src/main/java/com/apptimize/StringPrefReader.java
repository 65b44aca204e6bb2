/*
 * Reads one string from the preferences that PreferenceStore supplies into a shared
 * AtomicReference, falling back to defValue when the key is absent, so the caller can take the
 * result after the task runs.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class StringPrefReader extends ApptimizeTask {
    StringPrefReader(PreferenceStore store, AtomicReference value, Context appContext, String key, String defValue) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // The thread policy is relaxed only around this read; the finally block puts the earlier
        // policy back even if getPreferences or getString throws.
        StrictMode.ThreadPolicy thenPolicy = StrictMode.allowThreadDiskWrites();

        try {
            SharedPreferences pref = store.getPreferences(appContext);

            value.set(pref.getString(key, defValue));
        } finally {
            StrictMode.setThreadPolicy(thenPolicy);
        }
    }

    final PreferenceStore store;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final String defValue;
}
