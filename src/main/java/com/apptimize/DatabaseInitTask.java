/*
 * Opens the database on the dispatcher under the helper's shared lock key, wrapping itself in a
 * DatabaseOpenTask.
 */
package com.apptimize;

class DatabaseInitTask extends BaseTask {
    final DatabaseHelper service;

    DatabaseInitTask(DatabaseHelper service) {
        this.service = service;
    }

    @Override public void run() {
        Dispatcher.run(DatabaseHelper.LOCK, new DatabaseOpenTask(this));
    }
}
