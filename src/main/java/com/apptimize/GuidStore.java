/*
 * Fills a shared holder with a UUID string during a preference migration. If the source
 * preferences already hold a value under the key, that value is reused. Otherwise a new random
 * UUID is made and written to the target editor. The holder is an AtomicReference passed in by the
 * caller, so whoever shares that reference sees the value set here.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

final class GuidStore implements PreferenceMigration {
    final AtomicReference fakeGuid;

    private static final String[] strings;

    static {
        // Both entries are the same encoded text, so the read and the write use one key.
        String[] encoded = {"Jy=aCO{\u0011rWJs", "Jy=aCO{\u0011rWJs"};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /** Reverses the XOR encoding of the string table. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int mask;
            // The mask repeats every five characters; for example, position 7 uses the mask for 7
            // % 5 = 2, which is 78.
            switch (position % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 21;
                    break;
                default:
                    mask = 34;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
        }
        return new String(chars).intern();
    }

    GuidStore(AtomicReference fakeGuid) {
        this.fakeGuid = fakeGuid;
    }

    @Override
    public void migrate(SharedPreferences root,
                        SharedPreferences.Editor target) {
        fakeGuid.set(root.getString(strings[0], null));
        // Null means nothing was stored under the key, so only a newly made UUID is persisted; a
        // reused value is left unwritten.
        if (fakeGuid.get() == null) {
            fakeGuid.set(UUID.randomUUID().toString());
            target.putString(strings[1], (String) fakeGuid.get());
        }
    }
}
