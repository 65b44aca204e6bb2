package com.apptimize;

// Runs a task and logs, rather than throws, its failure
class SafeTask extends BaseTask {
    private final ActivityDispatcher dispatcher;
    private final ApptimizeTask task;

    SafeTask(ActivityDispatcher dispatcher, ApptimizeTask task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.error(ActivityDispatcher.TAG, "Task failed: " + task.describe(), e);
        }
    }
}
