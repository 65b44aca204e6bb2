package com.apptimize;

// A task posted to a view that runs tracked by the dispatcher
class WrappedTask extends BaseTask {
    private final ActivityDispatcher dispatcher;
    private final ApptimizeTask task;

    WrappedTask(ActivityDispatcher dispatcher, ApptimizeTask task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public void run() {
        dispatcher.runTracked(task);
    }
}
