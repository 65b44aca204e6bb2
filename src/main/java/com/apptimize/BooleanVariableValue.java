/*
 * Looks up a boolean variable by running a BooleanVariableLookup through TaskRunner.runAndWait,
 * which writes into an AtomicBoolean that starts false, so false comes back unless the lookup
 * stores true.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanVariableValue extends ValueProvider<Boolean>{

    final String name;
    final ApptimizeOptions options;

    BooleanVariableValue(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean getValue() {
        final AtomicBoolean result = new AtomicBoolean(false);
        TaskRunner.runAndWait(new BooleanVariableLookup(this, result));
        return result.get();
    }

}
