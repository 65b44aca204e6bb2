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

    public static ValueParser<JSONObject> objectParser;
    public static ValueParser<JSONArray> arrayParser;
    public static ValueParser<Long> longParser;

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

        objectParser = new JsonObjectParser();
        arrayParser = new JsonArrayParser();
        longParser = new LongParser();
    }

    private final String TAG = SettingsStore.class.getSimpleName();

    private final DelayedTask scheduler;
    private final StoreHolder storage;
    private Config config;

    private boolean disposed = false;

    private static class CallbackHolder<T> {
        private ValueParser<T> parser;
        private PersistedValue<T> setting;
    }

    private List<CallbackHolder<?>> entries = new ArrayList<CallbackHolder<?>>();

    public SettingsStore(Scheduler lock, StoreHolder storage, Config config) {
        this.lock = lock;
        this.storage = storage;
        this.config = config;
        this.scheduler = config.getTaskFactory().create(new SettingsSaveTask(this));
    }

    public <T> void registerSetting(ValueParser<T> parser, PersistedValue<T> setting) {
        CallbackHolder<T> holder = new CallbackHolder<T>();
        holder.parser = parser;
        holder.setting = setting;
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
                    data.put(entry.setting.getKey(), observer.read(entry.setting.getKey()));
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
            applySetting(data.get(entry.setting.getKey()), entry);
            if (b) {
                break;
            }
        }
    }

    private <T> void applySetting(String s, CallbackHolder<T> entry) {
        try {
            T value = null;
            if (s != null) {
                value = entry.parser.parse(s);
            }
            entry.setting.load(value);
        } catch (JSONException jsonException) {
            Logger.debug(TAG, messages[1] + entry.setting.getKey(), jsonException);
        } catch (NumberFormatException numberFormatException) {
            Logger.debug(TAG, messages[0] + entry.setting.getKey(), numberFormatException);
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
                if (entry.setting.isLoadOnly()) {
                    vals.put(entry.setting.getKey(), null);
                    if (!b) {
                        continue;
                    }
                }
                try {
                    Object value = entry.setting.save();
                    if (value != null) {
                        vals.put(entry.setting.getKey(), value.toString());
                    } else {
                        vals.put(entry.setting.getKey(), null);
                        if (b) {
                            vals.put(entry.setting.getKey(), value.toString());
                        }
                    }
                } catch (JSONException jsonException) {
                    Logger.debug(TAG, messages[2] + entry.setting.getKey(), jsonException);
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
