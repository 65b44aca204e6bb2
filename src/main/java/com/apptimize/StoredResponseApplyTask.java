/*
 * Passes the experiment, participant records, stored state, seen test ids and request context
 * unchanged to ConfigSyncer.applyIfNewer, then runs the optional callback on the same thread.
 */
package com.apptimize;

import java.util.Set;

// Re-evaluates the stored metadata unless a newer one is active, then runs the callback
class StoredResponseApplyTask extends ApptimizeTask {
    final ConfigSyncer syncer;
    final Experiment experiment;
    final ParticipantState records;
    final ExperimentState storedEvent;
    final Set<Long> seenTestIds;
    final RequestContext context;
    final ApptimizeTask callback;

    StoredResponseApplyTask(ConfigSyncer syncer, Experiment experiment, ParticipantState records, ExperimentState storedEvent,
            Set<Long> seenTestIds, RequestContext context, ApptimizeTask callback) {
        this.syncer = syncer;
        this.experiment = experiment;
        this.records = records;
        this.storedEvent = storedEvent;
        this.seenTestIds = seenTestIds;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        syncer.applyIfNewer(experiment, records, storedEvent, seenTestIds, context);
        // The callback runs only after applyIfNewer returns, whatever that call decided; a null
        // callback is allowed.
        if (callback != null) {
            callback.run();
        }
    }
}
