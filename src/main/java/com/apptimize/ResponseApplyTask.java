/*
 * Carries what one metadata response needs: a version, the state, the response, participant
 * records, seen test ids, an evaluation context and an optional callback. run installs the state
 * in the syncer's active cache and processes the response while holding the syncer's lock. It runs
 * the callback only after that lock is released.
 */
package com.apptimize;

import java.util.Set;

// Stores the new metadata state, decides the variants again, then runs the callback
class ResponseApplyTask extends ApptimizeTask {
    final ConfigSyncer syncer;
    final int newVersion;
    final ExperimentState event;
    final ApiResponse response;
    final ParticipantState records;
    final Set<Long> seenTestIds;
    final RequestContext context;
    final ApptimizeTask callback;

    ResponseApplyTask(ConfigSyncer syncer, int newVersion, ExperimentState event, ApiResponse response,
            ParticipantState records, Set<Long> seenTestIds, RequestContext context, ApptimizeTask callback) {
        this.syncer = syncer;
        this.newVersion = newVersion;
        this.event = event;
        this.response = response;
        this.records = records;
        this.seenTestIds = seenTestIds;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Both steps run under one lock, so other code that synchronizes on the syncer cannot see
        // the new state before the response has been processed against it.
        synchronized (syncer) {
            syncer.activeCache.setState(event);
            syncer.processResponse(response, records, event, seenTestIds, context);
        }
        // The callback runs outside the lock, so its work does not hold the syncer's lock.
        if (callback != null) {
            callback.run();
        }
    }
}
