/*
 * Five constants naming kinds of trace entries; declaration order sets each ordinal.
 */
package com.apptimize;

enum TraceKind {
    METHOD, ENTER, FAILURE, EVENT, RECORD
}
