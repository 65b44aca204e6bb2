/*
 * Holds the call's key, name and arguments with the expected and actual results, and renders them
 * as one line that names the client's process id.
 */
package com.apptimize;

import java.util.Arrays;

// The report of a replicated call whose result differs between the processes
class MismatchReportTask {
    final RemoteServiceClient client;
    final String key;
    final String name;
    final Object[] args;
    final long expected;
    final long actual;

    MismatchReportTask(RemoteServiceClient client, String key, String name, Object[] args, long expected, long actual) {
        this.client = client;
        this.key = key;
        this.name = name;
        this.args = args;
        this.expected = expected;
        this.actual = actual;
    }

    @Override
    public String toString() {
        // For key "store", name "put", args [1], expected 2 and actual 3, this gives
        // "store.put[1]: expected 2, got 3 (pid …)".
        return key + "." + name + Arrays.toString(args) + ": expected " + expected + ", got " + actual
                + " (pid " + client.getPid() + ")";
    }
}
