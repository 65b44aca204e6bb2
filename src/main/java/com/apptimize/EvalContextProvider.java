/*
 * Supplies an EvalContext on demand through one provide method.
 */
package com.apptimize;

public interface EvalContextProvider {
    public EvalContext provide();
}
