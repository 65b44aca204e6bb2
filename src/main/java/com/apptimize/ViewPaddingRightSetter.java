/*
 * Binds a numeric property to a View's right padding. The set method keeps the left, top and
 * bottom padding and replaces only the right with the number's int value. getSetterMethod looks up
 * a View method that takes four int parameters, using a name stored encoded and decoded once at
 * class load.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class ViewPaddingRightSetter extends PropertyBinding<Number, View> {
    private static final String lookupName = decode("NkZu~YjGKx");

    ViewPaddingRightSetter(Class viewClass, Class propertyType, String property) {
        super(viewClass, propertyType, property);
    }

    // Decodes an XOR-obfuscated string
    private static String decode(String encoded) {
        // Each char is XORed with a key that cycles through five values by position, so position 5
        // reuses the key of position 0.
        char[] chars = encoded.toCharArray();
        int index = 0;
        // The body runs before the length test, so the input must be non-empty; an empty string
        // throws ArrayIndexOutOfBoundsException.
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        // Interned, so equal decoded names share one instance.
        return new String(chars).intern();
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        return View.class.getMethod(lookupName, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
    }

    @Override
    public void set(View view, Number value) {
        // intValue drops any fraction, so 7.9 becomes a right padding of 7.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), value.intValue(), view.getPaddingBottom());
    }
}
