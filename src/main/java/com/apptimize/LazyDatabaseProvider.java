/*
 * Creates the DatabaseHelper on the first request and returns that same instance afterwards. The
 * context, database type and executor are used only for that one construction.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

final class LazyDatabaseProvider implements StoreHolder {

    final Context context;
    final DatabaseType dbType;
    final ThreadPoolExecutor threadPoolExecutor;
    private DatabaseHelper database = null;

    LazyDatabaseProvider(Context context, DatabaseType dbType, ThreadPoolExecutor threadPoolExecutor) {
        this.context = context;
        this.dbType = dbType;
        this.threadPoolExecutor = threadPoolExecutor;
    }

    /**
     * Synchronized so that two threads asking at once cannot each build a helper.
     */
    @Override
    public synchronized DatabaseHelper getStore() {
        if(null == database)
            this.database = new DatabaseHelper(context, dbType, threadPoolExecutor);
        return database;
    }

}
