/*
 * Wraps any throwable as the cause of a new IOException.
 */
package com.apptimize;

import java.io.IOException;

class IoExceptions {
    public static IOException wrap(Throwable cause) {
        return new IOException(cause);
    }
}
