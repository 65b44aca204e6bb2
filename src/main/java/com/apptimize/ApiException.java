/*
 * Unchecked exception with a message and optional cause, so callers need not declare it.
 */
package com.apptimize;

public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
