/*
 * Pairs a dynamic variable name with its value, both fixed at construction.
 */
package com.apptimize;

final class ExperimentsHolder {
    final String dynVar;
    final Object value;

    ExperimentsHolder(String dynVar, Object value) {
        this.dynVar = dynVar;
        this.value = value;
    }
}
