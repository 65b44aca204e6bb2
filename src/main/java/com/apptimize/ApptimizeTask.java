/*
 * Abstract base of the SDK's tasks, built on Settings, that names itself by its class.
 */
package com.apptimize;

abstract class ApptimizeTask extends Settings {
    static boolean flowFlag;

    String describe() {
        return getClass().getSimpleName();
    }
}
