/*
 * Enum with two constants, STRICT and LENIENT.
 */
package com.apptimize;

enum StrictOption {
    STRICT, LENIENT
}
