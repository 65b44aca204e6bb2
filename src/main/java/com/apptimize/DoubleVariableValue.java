/*
 * Looks up a double variable by name. getValue seeds an AtomicReference with the default, runs a
 * DoubleVariableLookup on it through TaskRunner.runAndWait, and returns whatever the reference
 * then holds.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableValue extends ValueProvider<Double> {

    final String varName;
    final double defaultValue;
    final ApptimizeOptions options;

    DoubleVariableValue(double defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double getValue() {
        final AtomicReference<Double> result = new AtomicReference<Double>(defaultValue);
        TaskRunner.runAndWait(new DoubleVariableLookup(this, result));
        return result.get();
    }

}
