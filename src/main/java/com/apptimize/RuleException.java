/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.apptimize;

public class RuleException extends RuntimeException {
    public RuleException(String message) {
        super(message);
    }
}
