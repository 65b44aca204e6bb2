/*
 * Binds a TextView's text size as a Float property, keeping the parent's reflective getter but
 * overriding both the setter lookup and the setting itself.
 */
package com.apptimize;

import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;

final class TextSizeProperty extends PropertyBinding<Float, TextView> {
    /**
     * Unmasked once, when the class loads, by decode below.
     */
    private final static String methodName = decode("@nSOwK\u007ftrhV");

    // Strings are stored masked with a repeating five-character XOR key
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 11;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 27;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    TextSizeProperty(Class viewClass, Class valueType, String propertyName) {
        super(viewClass, valueType, propertyName);
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        // Always looks up an int-and-float method declared on TextView, whatever target type the
        // parent holds.
        return TextView.class.getMethod(methodName, Integer.TYPE, Float.TYPE);
    }

    @Override
    public void set(TextView view, Float value) {
        // Sets the size in raw pixels, so 24f gives 24 px at any screen density; no reflection is
        // involved.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }

}
