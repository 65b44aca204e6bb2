package com.apptimize;

// Runs a task at once and logs its failure under the tag
final class Dispatcher {
    static void run(Object tag, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            Logger.error(String.valueOf(tag), "task failed: " + task, t);
        }
    }
}
