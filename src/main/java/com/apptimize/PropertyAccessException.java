package com.apptimize;

// A view property could not be read
public class PropertyAccessException extends Exception {
    public PropertyAccessException(String message) {
        super(message);
    }
}
