package com.apptimize;

// Stops the SDK service once when the SDK is initialized and the service exists
class ForceStopTask extends ApptimizeTask {
    ForceStopTask(ApptimizeServiceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (!(Apptimize.initialized && Apptimize.sdkService != null)) {
            Logger.debug(Apptimize.logTag, message);
            return;
        }

        if (!Apptimize.sdkService.isStopped()) {
            Apptimize.sdkService.setStopped(true);
            Apptimize.forceStop();
        }
    }

    final ApptimizeServiceHolder holder;
    private static final String message;
    // XOR-decodes the message string
    static {
        char[] chars = "2q\u000eS\u0012\u000eAe\u001a\u0012\bA,\u0012\u0010\bO \u0017PA[*\u0007\u0014\b[\"S\b\u000e\u00156\u0007\u0013\u0011".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int t;
            switch (index % 5) {
                case 0: t = 97; break;
                case 1: t = 53; break;
                case 2: t = 69; break;
                case 3: t = 115; break;
                default: t = 124; break;
            }
            chars[index] = (char) (chars[index] ^ t);
        }
        message = new String(chars).intern();
    }
}
