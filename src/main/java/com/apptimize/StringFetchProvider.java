/*
 * Runs a StringFetchTask synchronously through TaskRunner.runAndWait and returns the string it
 * stored, or null if it stored none.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringFetchProvider extends ValueProvider<String> {
    @Override
    public String getValue() {
        final AtomicReference<String> result = new AtomicReference<>(null);

        TaskRunner.runAndWait(new StringFetchTask(this, result));

        return result.get();
    }
}
