package com.apptimize;

/**
 * Implements Factory while adding nothing of its own.
 */
class DefaultFactory implements Factory {
}
