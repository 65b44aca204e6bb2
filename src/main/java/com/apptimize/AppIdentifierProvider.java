/*
 * Returns the app's package name, read through the application context.
 */
package com.apptimize;

import android.content.Context;

final class AppIdentifierProvider {
    static String getAppIdentifier(Context context) {
        return context.getApplicationContext().getPackageName();
    }
}
