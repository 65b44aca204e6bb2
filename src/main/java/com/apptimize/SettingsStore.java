package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore {

    private final Scheduler lock;

    public static ValueParser<JSONObject> objectStore;
    public static ValueParser<JSONArray> arrayStore;
    public static ValueParser<Long> longStore;

    private static final String[] messages;

    // Decodes the XOR-masked string constants.
    static {
        String[] encoded = {"~1UH.=0OPjm?RW/=0UI(x,\u0000B%o~KA3=", "~1UH.=0OPjm?RW/=\u0014sk\u0004=8OVjv;Y\u0004", "~1UH.=0OPjn;RM+q7SAjv;Y\u0004"};
        String[] builder = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int offset = 0; offset < chars.length; offset++) {
                final int mask;

                switch (offset % 5) {
                    case 0:
                        mask = 0x1D;
                        break;

                    case 1:
                        mask = 0x5E;
                        break;

                    case 2:
                        mask = 0x20;
                        break;

                    case 3:
                        mask = 0x24;
                        break;

                    default:
                        mask = 0x4A;
                        break;
                }

                chars[offset] = (char) (chars[offset] ^ mask);
            }
            builder[index] = new String(chars).intern();
        }
        messages = builder;

        objectStore = new JsonObjectParser();
        arrayStore = new JsonArrayParser();
        longStore = new LongParser();
    }

    private final String TAG = SettingsStore.class.getSimpleName();

    private final DelayedTask scheduler;
    private final StoreHolder storage;
    private Config config;

    private boolean disposed = false;

    private static class CallbackHolder<T> {
        private ValueParser<T> serviceCallback;
        private PersistedValue<T> responseCallback;
    }

    private List<CallbackHolder<?>> entries = new ArrayList<CallbackHolder<?>>();

    public SettingsStore(Scheduler lock, StoreHolder storage, Config config) {
        this.lock = lock;
        this.storage = storage;
        this.config = config;
        this.scheduler = config.getTaskFactory().create(new SettingsSaveTask(this));
    }

    public <T> void registerSetting(ValueParser<T> s, PersistedValue<T> serviceCallback) {
        CallbackHolder<T> holder = new CallbackHolder<T>();
        holder.serviceCallback = s;
        holder.responseCallback = serviceCallback;
        entries.add(holder);
    }

    public void loadAll() {
        boolean b = TrackedEvent.skipRest;

        if (disposed) {
            return;
        }

        Map<String, String> data = new HashMap<String, String>();
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            Observer observer = storage.getStore().reader();
            try {
                for (CallbackHolder<?> entry : entries) {
                    data.put(entry.responseCallback.getKey(), observer.read(entry.responseCallback.getKey()));
                    if (b) {
                        break;
                    }
                }
                observer.commit();
            } finally {
                observer.end();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        for (CallbackHolder<?> entry : entries) {
            applySetting(data.get(entry.responseCallback.getKey()), entry);
            if (b) {
                break;
            }
        }
    }

    private <T> void applySetting(String s, CallbackHolder<T> entry) {
        try {
            T value = null;
            if (s != null) {
                value = entry.serviceCallback.parse(s);
            }
            entry.responseCallback.load(value);
        } catch (JSONException jsonException) {
            Logger.debug(TAG, messages[1] + entry.responseCallback.getKey(), jsonException);
        } catch (NumberFormatException numberFormatException) {
            Logger.debug(TAG, messages[0] + entry.responseCallback.getKey(), numberFormatException);
        }
    }

    // Writes all settings to storage; keys with a null value are removed.
    final void saveAll() {
        boolean b = TrackedEvent.skipRest;

        if (disposed || !this.config.getFlags().isEnabled()) {
            return;
        }

        Map<String, String> vals = new HashMap<String, String>();
        synchronized (lock) {
            for (CallbackHolder<?> entry : entries) {
                if (entry.responseCallback.isLoadOnly()) {
                    vals.put(entry.responseCallback.getKey(), null);
                    if (!b) {
                        continue;
                    }
                }
                try {
                    Object value = entry.responseCallback.save();
                    if (value != null) {
                        vals.put(entry.responseCallback.getKey(), value.toString());
                    } else {
                        vals.put(entry.responseCallback.getKey(), null);
                        if (b) {
                            vals.put(entry.responseCallback.getKey(), value.toString());
                        }
                    }
                } catch (JSONException jsonException) {
                    Logger.debug(TAG, messages[2] + entry.responseCallback.getKey(), jsonException);
                    this.config.getTracker().track(TrackingKeys.SAVE_FAILED, new SaveErrorReport(this, entry, jsonException));
                }
                if (b) {
                    break;
                }
            }
        }
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SyncListener syncListener = storage.getStore().writer();
            try {
                for (Map.Entry<String, String> v : vals.entrySet()) {
                    if (v.getValue() != null) {
                        syncListener.onValueUpdated(v.getKey(), v.getValue());
                        if (!b) {
                            continue;
                        }
                    }
                    syncListener.onKeyRemoved(v.getKey());
                    if (b) {
                        break;
                    }
                }
                syncListener.commit();
                lock.reset();
            } finally {
                syncListener.end();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public void removeSetting(String name) {
        if (this.config.getFlags().isEnabled()) {
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try {
                SyncListener syncListener = storage.getStore().writer();
                try {
                    syncListener.onKeyRemoved(name);
                    syncListener.commit();
                } finally {
                    syncListener.end();
                }
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
        }
    }

    public void scheduleSync(long after) {
        if (this.config.getFlags().isEnabled()) {
            scheduler.schedule(after);
        }
    }

    public void syncSoon() {
        scheduleSync(2000);
    }

    public void close() {
        disposed = true;
    }
}
