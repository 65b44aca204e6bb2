/*
 * Opens the helper's writable database, raising the helper's opening flag before that call and
 * lowering it afterwards.
 */
package com.apptimize;

class DatabaseOpenTask extends BaseTask {
    final DatabaseInitTask task;

    DatabaseOpenTask(DatabaseInitTask task) {
        this.task = task;
    }

    @Override public void run() {
        task.service.opening = true;
        task.service.getWritableDatabase();
        task.service.opening = false;
    }
}
