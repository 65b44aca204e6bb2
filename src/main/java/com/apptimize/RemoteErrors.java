package com.apptimize;

import android.os.TransactionTooLargeException;

final class RemoteErrors {
    // A binder failure worth another attempt
    static final Class<?> retryableType = TransactionTooLargeException.class;
}
