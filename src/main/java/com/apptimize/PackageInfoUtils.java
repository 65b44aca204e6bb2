/*
 * Reads firstInstallTime from a PackageInfo; passing null throws NullPointerException.
 */
package com.apptimize;

import android.content.pm.PackageInfo;

class PackageInfoUtils {
    public static long getFirstInstallTime(PackageInfo pi) {
        return pi.firstInstallTime;
    }
}
