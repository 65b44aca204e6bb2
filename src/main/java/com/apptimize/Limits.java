/*
 * Holds a shared, mutable static retry limit that starts at 4.
 */
package com.apptimize;

class Limits
{

    public static int retryLimit = 4;
}
