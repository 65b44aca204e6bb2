/*
 * Looks up a string variable by name. getValue seeds an AtomicReference with the default, runs a
 * StringVariableLookup on it via TaskRunner.runAndWait, and returns what the reference then holds,
 * which may still be the default.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableValue extends ValueProvider<String> {

    final String varName;
    final String defaultValue;
    final ApptimizeOptions options;

    StringVariableValue(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String getValue() {
        final AtomicReference<String> result = new AtomicReference<>(defaultValue);
        TaskRunner.runAndWait(new StringVariableLookup(this, result));
        return result.get();
    }

}
