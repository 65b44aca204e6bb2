package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CallStackGuard {
    // Obfuscated string constants, decoded once at class load.
    private static final String[] STRINGS = {
            decode("<\u0015:NP<\\tMA{T HI}I1\u0001Vy^!SWuR:\b"),
            decode("iS1YTy^ D@<O1BQnN=WA<^5MH<T:UK<")
    };

    private static final String tag = CallStackGuard.class.getSimpleName();

    // Reverses the XOR masking of the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 28;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 33;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private static boolean matchesFrame(StackTraceElement elem, Method m) {
        return elem.getClassName().equals(m.getDeclaringClass().getName()) && elem.getMethodName().equals(m.getName());
    }

    private static boolean hasDuplicateMethod(List<Method> rawSubList) {
        int flag = FlowControl.flag;
        for (Method m1 : rawSubList) {
            for (Method m2 : rawSubList) {
                if (m1.equals(m2) && flag == 0) {
                    continue;
                }
                if (m1.getDeclaringClass().equals(m2.getDeclaringClass()) && m1.getName().equals(m2.getName())) {
                    return true;
                }
                if (flag != 0) {
                    break;
                }
            }
            if (flag != 0) {
                return false;
            }
        }
        return false;
    }

    private static boolean hasRepeatedLine(StackTraceElement[] stackTrace, Method method) {
        int flag = FlowControl.flag;
        Set<Integer> lines = new HashSet<>();
        for (StackTraceElement elem : stackTrace) {
            if (matchesFrame(elem, method)) {
                if (lines.contains(elem.getLineNumber())) {
                    return true;
                }
                lines.add(elem.getLineNumber());
            }
            if (flag != 0) {
                break;
            }
        }
        return false;
    }

    public static void checkRecursion(MethodTrace info, Method frameMethod) {
        int flag = FlowControl.flag;
        List<Method> rawSubList = info.getMethods();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement elem : stackTrace) {
            for (Method m : rawSubList) {
                if (matchesFrame(elem, m)) {
                    boolean calledLegitRecursion = matchesFrame(elem, frameMethod);

                    if (calledLegitRecursion) {
                        calledLegitRecursion = !hasDuplicateMethod(rawSubList);
                    }

                    if (calledLegitRecursion) {
                        StackTraceElement[] rawStackTrace = Thread.currentThread().getStackTrace();
                        calledLegitRecursion = !hasRepeatedLine(rawStackTrace, m);
                    }

                    if (!calledLegitRecursion) {
                        Logger.warn(tag, STRINGS[1] + info.getName() + STRINGS[0], new Exception());
                    }
                }

                if (flag != 0) {
                    break;
                }
            }
            if (flag != 0) break;
        }
    }
}
