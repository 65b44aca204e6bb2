package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Defines a binding between a property on the given data type and its
 * getter and setter methods, which are looked up by reflection.
 * 
 * 
 * @param <T>
 *            Type of the property this class accesses. May be a boxed version
 *            of a primitive (e.g. java.lang.Integer for <code>int</code>).
 * @param <V>
 *            Receiving data type
 */
public class PropertyBinding<T, V> implements PropertyAccessor<T, V> {
    public static boolean toggle;

    private static final String[] strings;

    static {
        String[] encoded = {"\u0013\u0012R-h)\t\u00178-;\u0012\u0000j}/\u0012\u0002/\u007f)\u0004Ro~}\u0012\u0014j(.", "\u001a\u0018\u0006>h/]\u001d,--\u000f\u001d:h/\t\u000bj(.]\u001d,-x\u000eR$b)]\u0013)n8\u000e\u0001#o1\u0018", "\u001a\u0018\u0006>h/]\u001d,--\u000f\u001d:h/\t\u000bj(.]\u001d,-x\u000eR,l4\u0011\u0017.", ":\u0018\u0006", "4\u000e", ".\u0018\u0006", "\u000e\u0018\u0006>h/]\u001d,--\u000f\u001d:h/\t\u000bj(.]\u001d,-x\u000eR$b)]\u0013)n8\u000e\u0001#o1\u0018", "\u000e\u0018\u0006>h/]\u001d,--\u000f\u001d:h/\t\u000bj(.]\u001d,-x\u000eR,l4\u0011\u0017.", "\u0013\u0012R9h)\t\u00178-;\u0012\u0000j}/\u0012\u0002/\u007f)\u0004Ro~}\u0012\u0014j(."};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * Get method name
     */
    private String getterName;

    private String propertyName;

    private String setterName;

    /**
     * Data type with the property we want to access
     */
    private Class<V> targetType;

    /**
     * Value type of the property/field
     */
    private Class<T> valueType;

    // Strings are stored masked with a repeating five-character XOR key
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 93;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 74;
                    break;
                default:
                    mask = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private static String capitalize(String str) {
        if (str.equals("")) {
            return str;
        } else {
            return str.substring(0, 1).toUpperCase() + str.substring(1);
        }
    }

    private static <T> String resolveGetterName(Class<T> clazz,
                                                String propertyName) {
        if (clazz == Boolean.class || clazz == boolean.class) {
            return strings[4] + capitalize(propertyName);
        } else {
            return strings[3] + capitalize(propertyName);
        }
    }

    private static String resolveSetterName(String propertyName) {
        return strings[5] + capitalize(propertyName);
    }

    public PropertyBinding(Class<V> targetClass, Class<T> valueType,
                           String propertyName) {
        this(targetClass, valueType, propertyName,
                resolveGetterName(valueType, propertyName),
                resolveSetterName(propertyName));
    }

    public PropertyBinding(Class<V> targetClass, Class<T> valueType,
                           String propertyName, String getterName, String setterName) {
        boolean y = toggle;
        this.targetType = targetClass;
        this.valueType = valueType;
        this.propertyName = propertyName;
        this.getterName = getterName;
        this.setterName = setterName;
        if (y)
            ApptimizeTask.flowFlag = !ApptimizeTask.flowFlag;
    }

    public static <T, V> PropertyBinding<T, V> create(Class<V> targetClass,
                                                     Class<T> valueType, String propertyName, String getterName,
                                                     String setterName) {
        return new PropertyBinding<T, V>(targetClass, valueType, propertyName,
                getterName, setterName);
    }

    public static <T, V> PropertyBinding<T, V> create(Class<V> targetClass,
                                                     Class<T> valueType, String propertyName) {
        return new PropertyBinding<T, V>(targetClass, valueType, propertyName);
    }

    @Override
    public Class<V> getTargetType() {
        return targetType;
    }

    @Override
    public Method getSetterMethod() throws NoSuchMethodException {
        return findSetter(getTargetType());
    }

    @Override
    public void set(V target, T value) {
        boolean y = toggle;
        try {
            findSetter(target.getClass()).invoke(target, value);

        } catch (NoSuchMethodException nsme) {
            Logger.error(LogTags.PROPERTIES,
                    String.format(strings[8],
                            propertyName, target.toString()), nsme);

        } catch (IllegalAccessException iae) {
            Logger.error(LogTags.PROPERTIES,
                    String.format(strings[6],
                            propertyName, target.toString()), iae);

        } catch (InvocationTargetException ite) {
            Logger.error(LogTags.PROPERTIES,
                    String.format(strings[7],
                            propertyName, target.toString()), ite);

        }
        if (ApptimizeTask.flowFlag)
            toggle = !y;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get(V target) {
        try {
            return (T) findGetter(target.getClass()).invoke(target);

        } catch (NoSuchMethodException nsme) {
            Logger.error(LogTags.PROPERTIES,
                    String.format(strings[0],
                            propertyName, target.toString()), nsme);

        } catch (IllegalAccessException iae) {
            Logger.error(LogTags.PROPERTIES,
                    String.format(strings[1],
                            propertyName, target.toString()), iae);

        } catch (InvocationTargetException ite) {
            Logger.error(LogTags.PROPERTIES,
                    String.format(strings[2],
                            propertyName, target.toString()), ite);

        }
        return null;
    }

    private Method findGetter(Class<?> targetType)
            throws NoSuchMethodException {
        return targetType.getMethod(getterName);
    }

    private Method findSetter(Class<?> targetType)
            throws NoSuchMethodException {
        return targetType.getMethod(setterName, valueType);
    }
}
