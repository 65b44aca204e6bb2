package com.apptimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;

// Tells whether the host app is a debuggable (developer) build.
final class DeveloperModeChecker {
    private final Context context;

    DeveloperModeChecker(Context context) {
        this.context = context;
    }

    boolean isDeveloperMode() {
        final ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
