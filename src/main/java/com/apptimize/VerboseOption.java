/*
 * Two-valued switch between verbose and quiet output.
 */
package com.apptimize;

enum VerboseOption {
    VERBOSE, QUIET
}
