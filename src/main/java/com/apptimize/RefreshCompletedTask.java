/*
 * Applies a finished refresh to the ExperimentManager, using the changed flag and the participant
 * snapshot. It then runs the optional follow-up task on the same thread.
 */
package com.apptimize;

class RefreshCompletedTask extends ApptimizeTask {
    final ExperimentManager manager;
    final boolean changed;
    final ParticipantState snapshot;
    final ApptimizeTask next;

    RefreshCompletedTask(ExperimentManager manager, boolean changed, ParticipantState snapshot, ApptimizeTask next) {
        this.manager = manager;
        this.changed = changed;
        this.snapshot = snapshot;
        this.next = next;
    }

    @Override
    public void run() {
        manager.applyRefreshedState(changed, snapshot);
        // next is null when nothing follows the refresh.
        if (next != null) {
            next.run();
        }
    }
}
