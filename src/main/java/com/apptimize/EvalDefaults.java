package com.apptimize;

// Defaults for an evaluation context built outside the experiment manager (the dashboard's preview).
final class EvalDefaults {
    static final long NOW = 0L;
}
