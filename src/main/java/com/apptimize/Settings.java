/*
 * Runnable base that declares three static boolean flags shared by its subclasses.
 */
package com.apptimize;

abstract class Settings implements Runnable {
    static boolean flag;
    static boolean enabled;
    static boolean toggled;
}
