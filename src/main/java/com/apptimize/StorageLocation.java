/*
 * Made through of, which uses the application context when there is one and the given context
 * otherwise; the files directory is read once at creation.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;

public final class StorageLocation {
    final Context context;
    final File filesDir;

    private StorageLocation(Context context) {
        this.context = context;
        this.filesDir = context.getFilesDir();
    }

    public static StorageLocation of(Context context) {
        return new StorageLocation(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
