package com.apptimize;

class ExperimentsListenerTask extends ApptimizeTask {
    ExperimentsListenerTask(ExperimentsService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (Apptimize.sdkService != null && Apptimize.sdkService.logIfStopped(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, message)) {
            return;
        }

        if (Apptimize.experimentsProcessor != null) {
            Apptimize.experimentsProcessor.setListener(service.listener);
        }
        Apptimize.experimentsProcessedListener = service.listener;

    }

    final ExperimentsService service;
    private static final String message;
    // XOR-decodes the message string
    static {
        char[] chars = "{S^\f\u000e\\xe\\\u0018L;5I\u0005XrgE\u0010Mya_PXezO\u0018[dpH]D~fX\u0018Frg\f\u0014Oyz^\u0018L".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int t;
            switch (index % 5) {
                case 0: t = 40; break;
                case 1: t = 23; break;
                case 2: t = 21; break;
                case 3: t = 44; break;
                default: t = 125; break;
            }
            chars[index] = (char) (chars[index] ^ t);
        }
        message = new String(chars).intern();
    }
}
