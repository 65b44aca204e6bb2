/*
 * Bucket states, each with a fixed integer code and a fraction: ENABLED has fraction 1.0 and every
 * other state has 0.0.
 */
package com.apptimize;

enum BucketState {
    UNSET(0, 0.0),
    DISABLED(1, 0.0),
    ENABLED(2, 1.0),
    NOT_SELECTED(3, 0.0),
    ACTIVATED(4, 0.0),
    RESTRICTED(5, 0.0);

    private final int value;
    private final double fraction;

    BucketState(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
