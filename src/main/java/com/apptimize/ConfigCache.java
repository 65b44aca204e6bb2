package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCache {
    /**
     * Encoded string table, decoded once when the class is loaded.
     */
    private static final String[] STRINGS = new String[40];

    static {
        String[] encoded = {
                "8r\u0005&\u001b)v\u0013&\u0007>3\bhN)v\u0013p\u000b(3\u0002i\u0000<z\u0006", "zp\u000eh\u001a?}\u0015<N", ";p\u0015o\u00183g\u0018", "?k\u0002j\u001b>v\u0005Y\u001b)v\u0013u", "?k\u0002j\u001b>v\u0005<N", ")}\u0000v\u001d2|\u0015&\u0003;a\nc\u001c", "6|\u0006a\u00074t>s\u001d?a\u0012", "zf\u0012c\u001c))A", "(v\fi\u001a?3\u0012h\u000f*`\ti\u001a`3", "6|\u0002g\u0002z`\u000fg\u001e){\u000erTz",
                "9a\u0000u\u0006", "9a\u0000u\u0006zt\u0014g\u001c>3\u0013c\u001f/z\u0013c\u001dzR1ONk*", ")g\u0000j\u000bz`\u000fg\u001e){\u000er", ")w\nY\u001c/}>", ")w\nY\u001c/}>", "6|\u0002g\u0002\u0005`\u000fg\u001e){\u000er", "(v\fi\u001a?L\u0012h\u000f*`\ti\u001a", "(v\fi\u001a?L\u0002i\u0000<z\u0006", "\u000fG'+V", "\u0006R",
                "?a\u0013i\u001cza\u0004g\n3}\u0006&\r;p\tcN<z\rcTz", "(v\fi\u001a?L\u0012h\u000f*`\ti\u001a\u0005", "(v\fi\u001a?L\u0012h\u000f*`\ti\u001a", "\u00073", "\u0001`\u0005m3z", "\u0001f\u0012c\u001cz", "\u0001e\u0004t\f5`\u0004[N", "8r\u0005&\u001d.|\u0013c\nzf\u0012c\u001cz`\u0004r", "(v\fi\u001a?L\u0002i\u0000<z\u0006", "6|\u0006a\u00074t>s\u001d?a\u0012",
                ">v\u0003s\t\u0016|\u0006S\u001d?a\u0012", ">v\u0003s\t\u0016|\u0006S\u001d?a\u0012H\u0001-", "(v\u0002i\u001c>z\u000faN/`\u0004tBza\u0004g\u001d5}[&", "?k\u0002j\u001b>v\u0005Y\u001b)v\u0013u", "?k\u0002j\u001b>v\u0005Y\u001b)v\u0013u", ")}\u0000v\u001d2|\u0015", "(v\u0000u\u00014", "\u000fG'+V", "6|\u0002g\u0002\u0005`\u000fg\u001e){\u000er1", "6|\u0002g\u0002\u0005`\u000fg\u001e){\u000er"
        };
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    private final static String logTag = ConfigCache.class.getSimpleName();
    private final Context appContext;

    /**
     * The application's service/process name. Used to namespace disk cache files
     * if multiple processes are running.
     */
    private String processName = "";
    private final boolean excluded;
    /**
     * The location where the config cache is stored.
     */
    private final File cacheFile;

    private final boolean verbose;

    Snapshot localSnapshot = null;
    Snapshot remoteSnapshot = null;

    /**
     * The current cache file contents.
     */
    private String cacheContents = null;

    private boolean enabled = false;
    private boolean flagged = false;

    /**
     * Create a new config cache instance.
     *
     * @param context context, used to look up the current process and the cache directory
     * @param config config creating the cache, used for looking up
     *               local/remote snapshots
     * @param exclusionEnabled true to look up the current process name
     */
    public ConfigCache(Context context, Config config, boolean exclusionEnabled, boolean verbose) {
        appContext = context.getApplicationContext();

        this.verbose = verbose;

        // with neither exclusions nor verbose logging configured, enable for all users and bail.
        if (!verbose && !exclusionEnabled) {
            excluded = false;
            cacheFile = null;
            enabled = true;
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // anything below api 19 is ineligible, warn
            excluded = false;
            cacheFile = null;
            enabled = true;
            Apptimize.logError(STRINGS[11]);
            return;
        }
        if (exclusionEnabled) {
            // determine the current process name; on failure it stays empty
            try {
                final int pid = android.os.Process.myPid();
                final ActivityManager am = (ActivityManager) context
                        .getSystemService(STRINGS[2]);
                for (ActivityManager.RunningAppProcessInfo proc : am
                        .getRunningAppProcesses()) {
                    if (proc.pid == pid) {
                        processName = proc.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                // ignored
            }
        }
        localSnapshot = CacheFiles.loadLocal(context, config, snapshotFileName());
        if (localSnapshot != null) {
            Logger.info(logTag, STRINGS[9] + localSnapshot.getTimestamp().getTime() + " " + localSnapshot.getTimestamp() + STRINGS[1] + localSnapshot.getContent());
        }
        remoteSnapshot = CacheFiles.loadRemote(context, config, remoteSnapshotName());
        if (remoteSnapshot != null) {
            Logger.info(logTag, STRINGS[8] + remoteSnapshot.getTimestamp().getTime() + " " + remoteSnapshot.getTimestamp());
        }

        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskReads();
        try
        {
            cacheFile = new File(context.getCacheDir(), cacheFileName());
            cacheContents = readCacheFile();
        }
        finally
        {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }

        if (cacheContents != null) {
            recordUser();
            cacheFile.delete();
        }

        //1. check the first element of the local snapshot's content.
        if(localSnapshot != null && localSnapshot.getContent()!=null && localSnapshot.getContent().length() > 0) {
            String strings[] = localSnapshot.getContent().split(",");

            if(strings.length > 0 && strings[0].equals(STRINGS[10])){
                cacheContents = STRINGS[5];
                recordUser();
            }
        }

        //2. without cache contents, compare the local snapshot's timestamp with the remote one's.
        if(cacheContents == null && localSnapshot != null && remoteSnapshot != null && localSnapshot.getTimestamp().getTime() < remoteSnapshot.getTimestamp().getTime()+60000){
            cacheContents = STRINGS[12];
            recordUser();
        }

        final Set<String> userSet = loadUserSet(STRINGS[3]);
        excluded = userSet.contains(FileUtils.getUserId());
        Logger.info(logTag, STRINGS[4] + excluded + STRINGS[7] + userSet);
        final Set<String> flaggedUserSet = loadUserSet(STRINGS[6]);
        flagged = flaggedUserSet.contains(FileUtils.getUserId());
        enabled = flagged;
    }

    /**
     * Decodes an entry of the string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 19;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 6;
                    break;
                default:
                    mask = 110;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * @return the cache file contents or null.
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }
        Scanner is = null;
        try {
            is = new Scanner(cacheFile, STRINGS[18]);
            return is.useDelimiter(STRINGS[19]).next();
        } catch (Exception e) {
            Logger.info(logTag, STRINGS[20] + e);
            return null;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Adds the current user to the stored user set.
     */
    private void recordUser()
    {
        final String userId = FileUtils.getUserId();
        Logger.warn(logTag, STRINGS[32] + cacheContents);

        final Set<String> userSet = loadUserSet(STRINGS[34]);
        userSet.add(userId);
        saveSetting(STRINGS[33], new JSONArray(userSet).toString());
    }

    /**
     * Applies the user sets of a server config.
     *
     * @param configInfo server config
     */

    public void applyServerConfig(JSONObject configInfo) {
        final Set<String> existingOverrideUserSet = parseUserSet(configInfo, STRINGS[31]);

        try {
            final Set<String> enabledUserSet = parseUserSet(configInfo, STRINGS[30]);
            saveSetting(STRINGS[29], new JSONArray(enabledUserSet).toString());
        }
        finally {

            if (existingOverrideUserSet.contains(FileUtils.getUserId()))
            {
                boolean old;
                synchronized (this)
                {
                    old = enabled;
                    enabled = true;
                    flagged = true;
                }
                if (!old)
                {
                    Apptimize.onUserRecorded();
                }
            }
        }
    }

    private String cacheFileName() {
        if (processName.equals("")) {
            return STRINGS[14] + FileUtils.getUserId();
        }

        return STRINGS[13] + processName + "_" + FileUtils.getUserId();
    }

    private String snapshotFileName() {
        if (processName.equals("")) {
            return STRINGS[39];
        }

        return STRINGS[38] + processName;
    }

    private String remoteFileName() {
        return STRINGS[28];
    }

    private String remoteSnapshotName() {
        if (processName.equals("")) {
            return STRINGS[22];
        }

        return STRINGS[21] + processName;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public String getLocalCachePath(Context context) {
        return CacheFiles.file(context, snapshotFileName()).getAbsolutePath();
    }

    public String getRemoteCachePath(Context context) {
        File file;
        if (Environment.useSdkStorage) {
            file = new File(AppUtils.getSdkStorageDir(), remoteFileName());
        } else {
            file = CacheFiles.file(context, remoteFileName());
        }

        return file.getAbsolutePath();

    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean log(ApptimizeOptions.LogLevel level, String tag, String text) {

        if (!isEnabled()) {
            return false;
        }

        String prefix;
        if (flagged) {
            prefix = STRINGS[25] + FileUtils.getUserId() + STRINGS[23];
        } else if (verbose) {
            prefix = STRINGS[26];
        } else {
            prefix = STRINGS[24];
        }
        text = prefix + text;

        switch (level) {
            case ERROR:
                Logger.error(tag, text);
                break;
            case WARN:
                Logger.warn(tag, text);
                break;
            case INFO:
                Logger.info(tag, text);
                break;
            case DEBUG:
                Logger.debug(tag, text);
                break;
            case VERBOSE:
                Logger.verbose(tag, text);
                break;
        }

        return true;
    }

    /**
     * Update the cache file.
     */
    public synchronized boolean writeCache(String data) {
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            FileOutputStream fostr = null;
            try {
                fostr = new FileOutputStream(cacheFile);
                byte[] dataBytes = data.getBytes(STRINGS[37]);
                fostr.write(dataBytes, 0, dataBytes.length);
                fostr.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (fostr != null) {
                    try {
                        fostr.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
        }
        finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }

    /**
     * Delete the cache file.
     */
    public synchronized void deleteCacheFile() {
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            cacheFile.delete();
        }
        finally
        {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }

    public synchronized boolean isAllowed() {
        return !excluded &&
                (
                        !enabled
                );
    }

    private synchronized Set<String> loadUserSet(String key) {
        final Set<String> enabledUserSet = new HashSet<String>();
        final String enabledSerialized = PreferenceStore.getInstance().getString(appContext, key, null);
        if (enabledSerialized != null) {
            try {
                final JSONArray jenabledSet = new JSONArray(enabledSerialized);
                for (int i = 0; i < jenabledSet.length(); i++) {
                    enabledUserSet.add(jenabledSet.getString(i));
                }
            } catch (JSONException e) {
                Logger.warn(logTag, STRINGS[27], e);
            }
        }
        return enabledUserSet;
    }

    private synchronized void saveSetting(String key, String value) {
        PreferenceStore.getInstance().putString(appContext, key, value);
    }

    private static Set<String> parseUserSet(JSONObject configInfo, String key) {
        final Set<String> userSet = new HashSet<String>();
        final JSONArray arr = configInfo.optJSONArray(key);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    userSet.add(arr.getString(i));
                } catch (JSONException e) {
                    Logger.warn(logTag, STRINGS[0], e);
                }
            }
        }
        return userSet;
    }

    public void reportToAnalytics(Config config) {
        if(localSnapshot != null) {
            //report only once
            Map<String, String> fields = new HashMap<String, String>();
            if (localSnapshot.getContent() != null && localSnapshot.getContent().length() > 0) {
                fields.put(STRINGS[35], localSnapshot.getContent());
            }
            config.getTracker().track(TrackingKeys.LOCAL_SNAPSHOT, fields);
            localSnapshot = null;
        }
        if(cacheContents != null && cacheContents.length() !=0) {
            Map<String, String> fields = new HashMap<String, String>();
            fields.put(STRINGS[36], cacheContents);
            config.getTracker().track(TrackingKeys.CACHE, fields);
        }else if (excluded) {
            config.getTracker().track(TrackingKeys.CACHE);
        }
    }

    /**
     * Passes the cache directory's files with known name prefixes to the snapshot loader.
     * @param context activity context
     */
    public static void cleanupOldFiles(Context context, Config config) {

        File[] childFiles = CacheFiles.directory(context).listFiles();
        if (childFiles != null && childFiles.length > 0) {
            for (File childFile : childFiles)
            {
                if (childFile.getName().startsWith(STRINGS[15]) ||
                        childFile.getName().startsWith(STRINGS[16]) ||
                        childFile.getName().startsWith(STRINGS[17]))
                {
                    CacheFiles.loadLocal(context, config, childFile.getName());
                }
            }
        }
    }
}
