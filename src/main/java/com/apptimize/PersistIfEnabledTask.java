/*
 * Persists through the given persister only when the config flags report enabled; when they do
 * not, the task has no effect.
 */
package com.apptimize;

final class PersistIfEnabledTask extends BaseTask {
    final Config config;
    final Persister persister;

    PersistIfEnabledTask(Config config, Persister persister) {
        this.config = config;
        this.persister = persister;
    }

    @Override public void run() {
        if (config.getFlags().isEnabled()) {
            persister.persist();
        }
    }
}
