/*
 * A JSONObject that starts out holding four fixed integer entries, 0, 1, 3 and 5, whose keys come
 * from a string table decoded once when the class loads. If a put fails, the constructor logs the
 * failure with the table's first entry as the message and keeps whatever entries were already
 * added.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class SafeJsonObject extends JSONObject {
    private static final String[] strings;

    static {
        // Strings are stored XOR-encoded with a rotating five-value key.
        String[] encoded = {"D($FZ')>^\u001ee28FZ'39O\u001ea.)OZ'10FKb4qE\\m\"2^", "i(?O", "k(&", "j\"5CKj", "o.6B"};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    /**
     * XORs each char with a key picked by its index mod 5 and interns the result; for example,
     * index 7 gives 7 % 5 = 2, so the key is 81.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    SafeJsonObject() {
        try {
            put(strings[1], 0);
            put(strings[2], 1);
            put(strings[3], 3);
            put(strings[4], 5);
        } catch (JSONException e) {
            Logger.error(SdkLog.TAG, strings[0], e);
        }
    }
}
