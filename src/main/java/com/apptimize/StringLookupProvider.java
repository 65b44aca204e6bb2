/*
 * Runs a StringLookupTask synchronously through TaskRunner.runAndWait and returns the string it
 * stored, or null if it stored none.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringLookupProvider extends ValueProvider<String> {
    @Override
    public String getValue() {
        final AtomicReference<String> result = new AtomicReference<>(null);

        TaskRunner.runAndWait(new StringLookupTask(this, result));

        return result.get();
    }
}
