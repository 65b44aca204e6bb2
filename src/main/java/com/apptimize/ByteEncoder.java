/*
 * Base64-encodes bytes as a single line, using Android's NO_WRAP flag.
 */
package com.apptimize;

import android.util.Base64;

final class ByteEncoder {
    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
