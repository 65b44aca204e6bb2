package com.apptimize;

class DynamicVariableTask extends ApptimizeTask {
    DynamicVariableTask(ExperimentsHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (Apptimize.sdkService != null && Apptimize.sdkService.logIfStopped(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, message)) {
            return;
        }

        Apptimize.dynamicVariables.put(holder.dynVar, holder.value);
    }

    final ExperimentsHolder holder;
    private static final String message;
    // XOR-decodes the message string
    static {
        char[] chars = "4\u0011\u0013\u0013=\u0013:(C+\u0003yxW7\t45Z-G#9A'\u000674Vn\u000e26\\<\u00021".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int t;
            switch (index % 5) {
                case 0: t = 103; break;
                case 1: t = 85; break;
                case 2: t = 88; break;
                case 3: t = 51; break;
                default: t = 78; break;
            }
            chars[index] = (char) (chars[index] ^ t);
        }
        message = new String(chars).intern();
    }
}
