/*
 * Gives process-wide access to one private SharedPreferences file, which it always opens through
 * the application context. Each typed read builds a reader object that fills an AtomicReference,
 * calls its run() directly, and unwraps the value right after. Each write wraps its change in a
 * PreferenceMigration and passes it to edit, which runs a PreferenceModifyTask the same way.
 * Because every step runs synchronously on the caller's thread, no read or write here waits on
 * another thread.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

public final class PreferenceStore {
    static final String PREFERENCES_NAME = "sdk_preferences";
    private static final PreferenceStore instance = new PreferenceStore();
    private static RuleContext ruleContext;

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    public static void register(RuleContext context) {
        ruleContext = context;
    }

    /**
     * Calls getPreferences and discards the result, so the file is opened before the first typed
     * read.
     */
    public void init(Context context) {
        getPreferences(context);
    }

    public SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and using getApplicationContext means any
        // Context an activity or service passes in reaches the same file.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        // The reader stores its result in this reference, and the cast below expects that result
        // to be a String or null.
        AtomicReference value = new AtomicReference();
        new StringPrefReader(this, value, context, key, defValue).run();
        return (String) value.get();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        AtomicReference value = new AtomicReference();
        new ReadBooleanPreferenceTask(this, value, context, key, defValue).run();
        // The reader must have stored a Boolean, because unboxing an empty reference throws
        // NullPointerException.
        return (Boolean) value.get();
    }

    public long getLong(Context context, String key, long defValue) {
        AtomicReference value = new AtomicReference();
        new LongPrefReader(this, value, context, key, defValue).run();
        return (Long) value.get();
    }

    public void edit(Context context, PreferenceMigration migration) {
        new PreferenceModifyTask(this, context, migration).run();
    }

    public void putLong(Context context, String key, long value) {
        // Unlike putString and putBoolean, the long write uses the named LongPreferenceWriter
        // migration instead of an anonymous one.
        edit(context, new LongPreferenceWriter(this, key, value));
    }

    public void putString(Context context, final String key, final String value) {
        edit(context, new PreferenceMigration() {
            @Override
            public void migrate(SharedPreferences preferences, SharedPreferences.Editor editor) {
                // This only stages the change on the editor that is passed in, and this code does
                // not commit or apply it.
                editor.putString(key, value);
            }
        });
    }

    public void putBoolean(Context context, final String key, final boolean value) {
        edit(context, new PreferenceMigration() {
            @Override
            public void migrate(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putBoolean(key, value);
            }
        });
    }
}
