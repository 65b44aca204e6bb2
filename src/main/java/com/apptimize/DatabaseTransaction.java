/*
 * Wraps one SQLite transaction. The constructor opens the helper's writable database and begins
 * the transaction, each read passes that same database to DatabaseHelper, commit only marks it
 * successful, and end closes it.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

public class DatabaseTransaction implements Observer {

    final DatabaseHelper service;
    protected SQLiteDatabase database;

    public DatabaseTransaction(DatabaseHelper aDbInstance) {
        this.service = aDbInstance;
        database = service.getWritableDatabase();
        database.beginTransaction();
    }

    @Override
    public void commit() {
        database.setTransactionSuccessful();
    }

    @Override
    public void end() {
        try {
            // Changes are kept only if commit ran before this call, because endTransaction without
            // setTransactionSuccessful rolls the transaction back.
            database.endTransaction();/*
         Following db operations are illegal post this
         */
        } finally {
            // Cleared even if endTransaction throws, so any later read hands a null database to
            // the helper.
            database = null;
        }
    }

    @Override
    public String read(String key) {
        return service.queryString(database, key);
    }

    @Override
    public List<JSONObject> queryAll() {
        return service.queryAll(database);
    }

    @Override
    public int count() {
        return service.count(database);
    }

    @Override
    public JSONObject queryJson() {
        return service.queryJson(database);
    }

}
