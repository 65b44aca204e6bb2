/*
 * Abstract set of ten init hooks, one per SDK area, that subclasses implement; count is a static
 * int shared by all of them.
 */
package com.apptimize;

abstract class ComponentInitializer {
    static int count;

    abstract void initCore();

    abstract void initNetwork();

    abstract void initStorage();

    abstract void initLogging();

    abstract void initPreferences();

    abstract void initListeners();

    abstract void initSessions();

    abstract void initConfig();

    abstract void initMessaging();

    abstract void initTasks();
}
