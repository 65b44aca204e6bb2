/*
 * A generic source whose single method returns a value of type E.
 */
package com.apptimize;

interface Supplier<E> {
    E getValue();
}
