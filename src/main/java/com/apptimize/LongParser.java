/*
 * Turns decimal text into a Long. Malformed or null text throws NumberFormatException.
 */
package com.apptimize;

class LongParser implements ValueParser<Long> {
    @Override
    public Long parse(String text) {
        return Long.valueOf(text);
    }
}
