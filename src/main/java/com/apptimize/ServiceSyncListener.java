/*
 * Writes sync callbacks to the database. Each SyncListener event maps to one DatabaseHelper call,
 * using the database field inherited from DatabaseTransaction. Variable updates and removals write
 * or delete vars, experiment updates store tracked events, and received responses delete events.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class ServiceSyncListener extends DatabaseTransaction implements SyncListener {
    /**
     * This is the same helper passed to the superclass, kept here so its write and delete methods
     * can be called.
     */
    final DatabaseHelper syncDatabase;

    public ServiceSyncListener(DatabaseHelper syncDatabase) {
        super(syncDatabase);
        this.syncDatabase = syncDatabase;
    }

    @Override
    public void onValueUpdated(String key, String value) {
        syncDatabase.writeVar(this.database, key, value);
    }

    @Override
    public void onKeyRemoved(String key) {
        syncDatabase.deleteVar(this.database, key);
    }

    @Override
    public void onExperimentsUpdated(List<TrackedEvent> trackedEvents) {
        syncDatabase.storeEvents(this.database, trackedEvents);
    }

    @Override
    public void onEventsReceived(List<JSONObject> response) {
        syncDatabase.deleteEvents(this.database, response);
    }
}
