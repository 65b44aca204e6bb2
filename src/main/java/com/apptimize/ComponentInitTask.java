/*
 * Runs the ten setup steps of one ComponentInitializer in a fixed order, core and network first
 * and tasks last. When the global task flag is set, it then stores the static count it read before
 * the steps, plus one.
 */
package com.apptimize;

class ComponentInitTask extends BaseTask {
    final ComponentInitializer initializer;

    ComponentInitTask(ComponentInitializer initializer) {
        this.initializer = initializer;
    }

    @Override public void run() {
        int j = ComponentInitializer.count;
        initializer.initCore();
        initializer.initNetwork();
        initializer.initStorage();
        initializer.initLogging();
        initializer.initPreferences();
        initializer.initListeners();
        initializer.initSessions();
        initializer.initConfig();
        initializer.initMessaging();
        initializer.initTasks();

        if (BaseTask.enabled) {
            j++;
            ComponentInitializer.count = j;
        }
    }

}
