package com.apptimize;

class ChecksumMismatchTask extends ApptimizeTask {
    ChecksumMismatchTask(PostChecksumTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String procName = AppUtils.getCurrentProcessName(task.client.context);
        Logger.log(RemoteServiceClient.TAG, String.format(mismatchFormat,
                task.name, procName, task.msgChecksum, task.myChecksum));

        task.client.hub.track(TrackingKeys.CHECKSUM_MISMATCH, new ValueCallback(this, procName));
    }

    final PostChecksumTask task;
    private static final String mismatchFormat;
    // XOR-decodes the format string
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int t;
            switch (index % 5) {
                case 0: t = 96; break;
                case 1: t = 76; break;
                case 2: t = 100; break;
                case 3: t = 120; break;
                default: t = 99; break;
            }
            chars[index] = (char) (chars[index] ^ t);
        }
        mismatchFormat = new String(chars).intern();
    }
}
