/*
 * Keeps SDK state in an SQLite file with two tables: vars, holding string values under unique
 * keys, and events, holding JSON bodies in insertion order. The helper methods take an
 * SQLiteDatabase from the caller and do not open or close it themselves. reader and writer wrap
 * this helper in transaction objects, and flush closes the connection so the next open reads fresh
 * data. When an executor is given, the constructor also queues a DatabaseInitTask.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {
    static final String LOCK = "database";
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    /**
     * Raising this makes onUpgrade run on existing files, which drops both tables and their data.
     */
    private static final int VERSION = 1;
    private static final String VARS = "vars";
    private static final String EVENTS = "events";

    /**
     * Chooses which file this helper opens.
     */
    final DatabaseType type;
    volatile boolean opening;

    public DatabaseHelper(Context context, DatabaseType type, ThreadPoolExecutor executor) {
        super(context, type.getFileName(), null, VERSION);
        this.type = type;
        // With no executor, nothing runs at construction; SQLiteOpenHelper opens the file only
        // when a database is first requested.
        if (executor != null) {
            executor.execute(new DatabaseInitTask(this));
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is the primary key, so there is at most one row per key; writeVar's replace
        // relies on this.
        db.execSQL("CREATE TABLE " + VARS + " (key TEXT PRIMARY KEY, value TEXT)");
        // AUTOINCREMENT ids grow with each insert, and queryAll orders by them to return events
        // oldest first.
        db.execSQL("CREATE TABLE " + EVENTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored vars and events before the tables are recreated.
        db.execSQL("DROP TABLE IF EXISTS " + VARS);
        db.execSQL("DROP TABLE IF EXISTS " + EVENTS);
        onCreate(db);
    }

    // A transaction to read from; the null store when the database cannot be opened.
    public Observer reader() {
        try {
            return new DatabaseTransaction(this);
        } catch (SQLiteException e) {
            Logger.debug(TAG, "database unavailable", e);
            return new NullDataStore(this);
        }
    }

    /**
     * Each call returns a new ServiceSyncListener bound to this helper.
     */
    public SyncListener writer() {
        return new ServiceSyncListener(this);
    }

    // Closes the open connection, so the next transaction sees what other processes wrote.
    public void flush() {
        close();
    }

    String queryString(SQLiteDatabase db, String key) {
        Cursor cursor = db.query(VARS, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            // Gives null when no row has the key.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    void writeVar(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Works as an upsert: writing "a"="1" and then "a"="2" leaves a single row holding "2".
        db.insertWithOnConflict(VARS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void deleteVar(SQLiteDatabase db, String key) {
        // Deleting a key that is absent changes nothing.
        db.delete(VARS, "key = ?", new String[]{key});
    }

    void storeEvents(SQLiteDatabase db, List<TrackedEvent> events) {
        for (TrackedEvent event : events) {
            // Each event has its own try, so one event that fails to serialize is logged and
            // skipped while the others are still inserted.
            try {
                ContentValues values = new ContentValues();
                values.put("body", event.toJson().toString());
                db.insert(EVENTS, null, values);
            } catch (Exception e) {
                Logger.debug(TAG, "could not store event", e);
            }
        }
    }

    // Drops the stored events that the given list already holds.
    void deleteEvents(SQLiteDatabase db, List<JSONObject> events) {
        for (JSONObject event : events) {
            // A row matches only when its body text equals this string exactly, and every matching
            // row is deleted, so two identical stored events both go at once.
            db.delete(EVENTS, "body = ?", new String[]{event.toString()});
        }
    }

    List<JSONObject> queryAll(SQLiteDatabase db) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        Cursor cursor = db.query(EVENTS, new String[]{"body"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                try {
                    // Rows whose body does not parse are logged and skipped, so the list can be
                    // shorter than count().
                    result.add(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    Logger.debug(TAG, "could not parse stored event", e);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    int count(SQLiteDatabase db) {
        // Counts every stored row, including ones that queryAll would skip as unparseable.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + EVENTS, null);
        try {
            // Gives 0 if the query returns no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // All stored values as one object, key by key.
    JSONObject queryJson(SQLiteDatabase db) {
        JSONObject result = new JSONObject();
        Cursor cursor = db.query(VARS, new String[]{"key", "value"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                try {
                    // Values go in as strings; keys are unique under the primary key, so no entry
                    // overwrites another.
                    result.put(cursor.getString(0), cursor.getString(1));
                } catch (JSONException e) {
                    Logger.debug(TAG, "could not read stored value", e);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
