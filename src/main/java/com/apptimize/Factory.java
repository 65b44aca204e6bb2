/*
 * An empty package-private interface that declares no methods.
 */
package com.apptimize;

interface Factory {
}
