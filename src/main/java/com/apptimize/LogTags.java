/*
 * Holds a single shared string constant, PROPERTIES, for use elsewhere in the package.
 */
package com.apptimize;

class LogTags {
    static final String PROPERTIES = "Properties";
}
