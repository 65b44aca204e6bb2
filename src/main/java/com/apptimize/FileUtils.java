/*
 * Static helpers: a cached install id tied to a configured storage location, the current time,
 * null-aware string equality and reading a whole file as UTF-8 text.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    private static StorageLocation location;
    private static String userId;

    public static synchronized void configure(StorageLocation storageLocation) {
        location = storageLocation;
        // Clears the cached id so the next getUserId looks up the install id for the new location.
        userId = null;
    }

    // The install id of this app's data; empty until configure() has run.
    public static synchronized String getUserId() {
        if (userId == null) {
            if (location == null) {
                return "";
            }
            // Cached after the first successful lookup; only configure resets the cache.
            userId = AppUtils.getInstallId(location.context, null);
        }
        return userId;
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls compare equal, and null against a non-null string is false.
        return a == null ? b == null : a.equals(b);
    }

    public static String readText(File file) {
        // Directories and missing paths return null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, and the buffer is never empty, so the loop stops
            // only there.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.debug(TAG, "could not read " + file, e);
            // Read failures are logged at debug level and return null, the same result as a
            // missing file.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
