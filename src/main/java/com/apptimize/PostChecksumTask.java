/*
 * Holds a name and two checksums, one from a message and one local. When run, it passes a
 * ChecksumMismatchTask built from itself to the dispatcher under the client's tag.
 */
package com.apptimize;

class PostChecksumTask extends BaseTask {
    final RemoteServiceClient client;
    final String name;
    final long msgChecksum;
    final long myChecksum;

    PostChecksumTask(RemoteServiceClient client, String name, long msgChecksum, long myChecksum) {
        this.client = client;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override public void run() {
        Dispatcher.run(RemoteServiceClient.TAG, new ChecksumMismatchTask(this));
    }
}
