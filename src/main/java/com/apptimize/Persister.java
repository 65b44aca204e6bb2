/*
 * A single persist operation, taking no arguments and returning nothing.
 */
package com.apptimize;

public interface Persister {
    void persist();
}
