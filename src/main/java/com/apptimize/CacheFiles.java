package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.Date;
import java.util.Scanner;

// The folder of the crash guard's snapshot files, in the app's cache dir
final class CacheFiles {
    static File directory(Context context) {
        File dir = new File(context.getCacheDir(), "sdk_snapshots");
        dir.mkdirs();
        return dir;
    }

    static File file(Context context, String name) {
        return new File(directory(context), name);
    }

    static Snapshot loadLocal(Context context, Config config, String name) {
        return load(file(context, name));
    }

    static Snapshot loadRemote(Context context, Config config, String name) {
        return load(file(context, name));
    }

    // A snapshot file's text, dated by its last change; null when there is none
    private static Snapshot load(File file) {
        if (!file.isFile()) {
            return null;
        }
        Scanner in = null;
        try {
            in = new Scanner(file, "UTF-8");
            String content = in.useDelimiter("\\A").hasNext() ? in.next() : "";
            return new Snapshot(content, new Date(file.lastModified()));
        } catch (Exception e) {
            Logger.warn("CacheFiles", "cannot read snapshot " + file, e);
            return null;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
