/*
 * Logs at verbose level, under the properties tag, which method changed a view property.
 */
package com.apptimize;

import java.lang.reflect.Method;

class PropertyTracer {
    static void trace(ViewProperty property, Method method) {
        Logger.verbose(LogTags.PROPERTIES, property.getName() + " changed by " + method.getName());
    }
}
