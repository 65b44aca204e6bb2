/*
 * An ApptimizeException that carries only a message and adds no fields or behaviour.
 */
package com.apptimize;

public class PropertyException extends ApptimizeException {
    public PropertyException(String message) {
        super(message);
    }
}
