/*
 * Empty package-private class that declares no members at all.
 */
package com.apptimize;

class CallbackHolderAccess {
}
