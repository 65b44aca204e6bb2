/*
 * isActive is true only when a core exists and is enabled; access$500 calls a method reflectively
 * and returns the fallback when the call is refused or throws, after logging under the method's
 * name.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Whether the SDK runs, and the call through which hooked methods reach their original
class SdkStateController {
    static String tag = "access$500";

    static boolean isActive() {
        final ApptimizeCore core = Apptimize.getCore();
        return null != core && core.isEnabled();
    }

    static Object access$500(Object target, Method method, Object fallback, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            Logger.error(tag, method.getName(), e);
        } catch (InvocationTargetException e) {
            // Logs the method's own exception rather than the reflective wrapper around it.
            Logger.error(tag, method.getName(), e.getCause());
        }
        return fallback;
    }
}
