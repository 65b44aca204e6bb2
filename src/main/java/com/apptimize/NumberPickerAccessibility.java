package com.apptimize;

import android.os.Build;
import android.widget.NumberPicker;

public class NumberPickerAccessibility {
    private static final String[] keys = new String[]{
            decode("Y\u001f1\"\u001a"),
            decode("B\u001f%\u0001\u001eC\u000b8"),
            decode("B\u001f%\u0001\u001eC\u000b8"),
            decode("Y\u001f1\"\u001a")
    };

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
                    key = 126;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static void addNumberPickerActions(LogTag logTag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            logTag.add(ViewPropertyDescriptor.create(keys[0], PropertyKind.INTEGER,
                    new IntegerConverter(),
                    PropertyBinding.create(NumberPicker.class, Integer.TYPE, keys[3])));

            logTag.add(ViewPropertyDescriptor.create(keys[1], PropertyKind.INTEGER,
                    new IntegerConverter(),
                    PropertyBinding.create(NumberPicker.class, Integer.TYPE, keys[2])));
        }
    }
}
