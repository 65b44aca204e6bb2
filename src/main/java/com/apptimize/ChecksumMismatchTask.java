package com.apptimize;

class ChecksumMismatchTask extends ApptimizeTask {
    ChecksumMismatchTask(PostChecksumTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String procName = AppUtils.getCurrentProcessName(task.client.context);
        Logger.debug(RemoteServiceClient.TAG, String.format(mismatchFormat,
                task.name, procName, task.msgChecksum, task.myChecksum));

        task.client.hub.track(TrackingKeys.CHECKSUM_MISMATCH, new ValueCallback(this, procName));
    }

    final PostChecksumTask task;
    private static final String mismatchFormat;
    // XOR-decodes the format string
    static {
        char[] chars = "#$\u0001\u001b\b\u00139\tX\f\u0006lA\u000bC\t\"D\b\u0011\u000f/\u0001\u000b\u0010@i\u0017X\u0007\t*\u0002\u001d\u0011\u0013l\u0002\n\f\rl\u0010\u0010\u0006@?\u0001\n\u0015\t/\u0001BC\u0013)\u0016\u000e\n\u0003)D]\u0007Ll\f\u001d\u0011\u0005lA\u001c".toCharArray();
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
