/*
 * All instances share the preferences file "com.apptimize.store", and each reads and writes only
 * its own name. load returns null when nothing is stored.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

// A JSON text kept in the app's private preferences under one name
class PersistentStore {
    private final SharedPreferences preferences;
    private final String name;

    PersistentStore(Context context, String name) {
        this.preferences = context.getSharedPreferences("com.apptimize.store", Context.MODE_PRIVATE);
        this.name = name;
    }

    synchronized String load() {
        return preferences.getString(name, null);
    }

    synchronized void store(String json) {
        if (json == null) {
            // A null text removes the entry, so load returns null again. commit writes
            // synchronously before returning.
            preferences.edit().remove(name).commit();
            return;
        }
        preferences.edit().putString(name, json).commit();
    }
}
