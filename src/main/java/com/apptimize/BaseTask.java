/*
 * Abstract subtype of ApptimizeTask that declares no members of its own.
 */
package com.apptimize;

abstract class BaseTask extends ApptimizeTask {
}
