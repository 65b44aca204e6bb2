package com.apptimize;

// The rollout conditions of SessionManager: forced by the app, and enabled.
final class RolloutConditions {
    private final boolean forced;
    private final boolean enabled;

    RolloutConditions(boolean forced, boolean enabled) {
        this.forced = forced;
        this.enabled = enabled;
    }

    boolean isForced() {
        return forced;
    }

    boolean isEnabled() {
        return enabled;
    }
}
