/*
 * Holds a response parser and a persisted value for one type, constructed through the constructor
 * that takes a CallbackHolderAccess it ignores.
 */
package com.apptimize;

class CallbackHolder<T>
{
    private ValueParser<T> responseCallback;
    private PersistedValue<T> serviceCallback;

    private CallbackHolder(){}

    CallbackHolder(CallbackHolderAccess ignored)
    {
        this();
    }
}
