package com.apptimize;

class SyncRetryTask extends BaseTask {
    final SyncManager manager;

    final Config config;

    private static final String ENCODED_SYNC_TAG;

    // decodes the obfuscated string constant
    static {
        char[] chars = "\u0017:\u000b%Y\u0002\"\f*\u001c\u0000c\u0004 \r\u00011E4\u001c\u00101\u001c".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean checkEnd = length > 1;
        while (true) {
            if (!checkEnd) {
                char c = chars[index];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 100;
                        break;
                    case 1:
                        key = 67;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 70;
                        break;
                    default:
                        key = 121;
                        break;
                }
                chars[index] = (char) (c ^ key);
                index++;
                checkEnd = true;
                continue;
            }
            if (length <= index) {
                ENCODED_SYNC_TAG = new String(chars).intern();
                break;
            }
            checkEnd = false;
        }
    }

    SyncRetryTask(SyncManager manager, Config config) {
        this.manager = manager;
        this.config = config;
    }

    @Override
    public void run() {
        int sendCount = Counters.value;
        if (!config.getFlags().isEnabled()) { return; }
        boolean success = false;
        for (int i = 0; i < 2; i++) {
            if (manager.attemptSync()) {
                success = true;
                if (sendCount == 0)
					break; }
            if (sendCount != 0)
                break;
        }
        if (!success) {
            Logger.debug(SyncManager.TAG, ENCODED_SYNC_TAG);
            manager.handleFailure();
        }

        manager.scheduleNext();
    }
}
