package com.apptimize;

import android.content.SharedPreferences;

final class UserIdPreferenceWriter implements PreferenceMigration {
    final String userId;
    private static final String userIdKey = decode("\b\\\u0012\u0002|\u0006L\u0013)f\u0018L\u0013)z\u000f");

    // Reverses the XOR obfuscation applied to the stored string.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    UserIdPreferenceWriter(String userId) {
        this.userId = userId;
    }

    @Override
    public void migrate(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        editor.putString(userIdKey, userId);
    }
}
