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
        Dispatcher.run(ActivityDispatcher.TAG, task);
    }
}
