package com.apptimize;

class EntryFlushTask extends BaseTask {
    final RefreshController controller;

    final RequestBuilder entryToAddBuilder;

    final EntryStore entryStoreFlushing;

    private static final String ENCODED_ENTRY_KEY;

    // decodes the obfuscated string constant
    static {
        char[] chars = "\"kc-G\u0018\\IoO\u0014K\u0004-F\u0007JFy\u0003\u0015]G}S\u0014K".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean checkEnd = length > 1;
        while (true) {
            if (!checkEnd) {
                char c = chars[index];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 13;
                        break;
                    default:
                        key = 35;
                        break;
                }
                chars[index] = (char) (c ^ key);
                index++;
                checkEnd = true;
                continue;
            }
            if (length <= index) {
                ENCODED_ENTRY_KEY = new String(chars).intern();
                break;
            }
            checkEnd = false;
        }
    }

    EntryFlushTask(RefreshController controller, RequestBuilder entryToAddBuilder, EntryStore entryStoreFlushing) {
        this.controller = controller;
        this.entryToAddBuilder = entryToAddBuilder;
        this.entryStoreFlushing = entryStoreFlushing;
    }

    @Override public void run() {
        if (controller.refresher.config.getFlags().isEnabled()) {
            RefreshController.checkReady(controller);
            RefreshController.addEntry(controller, entryToAddBuilder, entryStoreFlushing);
            if (!TrackedEvent.skipRest) { return; }
        }
        controller.refresher.listener.onEntryFlushed(
                ENCODED_ENTRY_KEY, entryToAddBuilder, entryStoreFlushing);
    }
}
