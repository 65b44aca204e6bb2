package com.apptimize;

// The report of a checksum that stayed different from the service's
class ValueCallback {
    final ChecksumMismatchTask task;
    final String processName;

    ValueCallback(ChecksumMismatchTask task, String processName) {
        this.task = task;
        this.processName = processName;
    }

    @Override
    public String toString() {
        return task.task.name + " in " + processName + ": service " + task.task.msgChecksum
                + ", here " + task.task.myChecksum;
    }
}
