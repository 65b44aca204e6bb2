package com.apptimize;

import android.os.Messenger;

class MessengerProvider extends ValueProvider<Messenger> {

    private static final String missingMessengerMessage =
            decode("{\u001cl_\u0014k?.\fgB\u0011z\f\"A\u0013l\rgF\u0007)\u0011([Th\t&F\u0018h\u001d+J");

    final ApptimizeService service;

    MessengerProvider(ApptimizeService service) {
        this.service = service;
    }

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Messenger getValue() {
        Messenger messenger = Apptimize.getCore().getEngineState().getMessenger();

        if (null == messenger) {
            Logger.warn(ApptimizeService.TAG, missingMessengerMessage);
        }

        return messenger;
    }
}
