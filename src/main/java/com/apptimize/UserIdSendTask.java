/*
 * Sends a user id through the refresh controller after its readiness check, but only when the
 * config is enabled. When the config is disabled, or when the global TrackedEvent.skipRest flag is
 * set after a send, the listener is told of the value under a fixed key that is built once by the
 * static initializer.
 */
package com.apptimize;

class UserIdSendTask extends BaseTask {
    final RefreshController controller;

    final String userId;

    /**
     * Key passed with the user id to the listener's onValueUpdated.
     */
    private static final String ENCODED_USER_KEY;

    // decodes the obfuscated string constant
    static {
        char[] chars = "LV\u007fZ*BF~q0\\F~q,K".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean checkEnd = length > 1;
        while (true) {
            if (!checkEnd) {
                char c = chars[index];
                int key;
                // The key cycles through five values by index modulo 5; for example, at index 7
                // the remainder is 2, which gives key 12.
                switch (index % 5) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 35;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 46;
                        break;
                    default:
                        key = 69;
                        break;
                }
                chars[index] = (char) (c ^ key);
                index++;
                checkEnd = true;
                continue;
            }
            if (length <= index) {
                ENCODED_USER_KEY = new String(chars).intern();
                break;
            }
            checkEnd = false;
        }
    }

    UserIdSendTask(RefreshController controller, String userId) {
        this.controller = controller;
        this.userId = userId;
    }

    @Override public void run() {
        if (controller.refresher.config.getFlags().isEnabled()) {
            RefreshController.checkReady(controller);
            RefreshController.sendUserId(controller, userId);
            // With skipRest false, an enabled send ends here and the listener is not called.
            if (!TrackedEvent.skipRest) { return; }
        }
        controller.refresher.listener.onValueUpdated(
                ENCODED_USER_KEY, userId);
    }
}
