package com.apptimize;

import java.lang.reflect.Method;

final class MethodInvoker extends ValueProvider {
    final Method method;
    final Object thisObj;
    final Object result;
    final Object[] args;
    private static final String tag = decode("W\u0002lZ\u0007w\u0002}\u0015\u0004q\u0003qP\b>\u0001\u007fA\u0004q\b");

    MethodInvoker(Method method, Object thisObj, Object result, Object[] args) {
        this.method = method;
        this.thisObj = thisObj;
        this.result = result;
        this.args = args;
    }

    // Decodes an XOR-obfuscated string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    @Override
    public Object getValue() {
        DiagnosticLog.logValue(tag, method);
        return SdkStateController.access$500(thisObj, method, result, args);
    }
}
