/*
 * Moves settings from an old SharedPreferences into the editor of a new one.
 */
package com.apptimize;

import android.content.SharedPreferences;

public interface PreferenceMigration {
    void migrate(SharedPreferences oldPreferences, SharedPreferences.Editor newPreferences);
}
