/*
 * Holds a single static boolean flag, false until it is set.
 */
package com.apptimize;

class StaticFlags {
    static boolean flag;
}
