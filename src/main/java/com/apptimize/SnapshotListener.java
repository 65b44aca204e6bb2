/*
 * Receives participant state changes, resets, and transitions between resolved states together
 * with their source.
 */
package com.apptimize;

interface SnapshotListener {
    void onStateChanged(boolean fromCache, ParticipantState state);

    void onReset();

    void onTransition(ResolvedState oldState, ResolvedState newState, ChangeSource source);
}
