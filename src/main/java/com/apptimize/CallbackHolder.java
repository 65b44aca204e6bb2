package com.apptimize;

class CallbackHolder<T>
{
    private ResponseCallback<T> responseCallback;
    private PersistedValue<T> serviceCallback;

    private CallbackHolder(){}

    CallbackHolder(CallbackHolderAccess ignored)
    {
        this();
    }
}
