/*
 * Anything that can fire its callback on request, taking no arguments.
 */
package com.apptimize;

interface CallbackHost {
    void fire();
}
