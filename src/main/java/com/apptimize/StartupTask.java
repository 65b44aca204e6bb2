/*
 * Starts the task runner with a ThreadStartTask built around this task.
 */
package com.apptimize;

final class StartupTask extends BaseTask {
    @Override public void run() {
        TaskRunner.start(new ThreadStartTask(this));
    }
}
