/*
 * Supplies the IBinder of the given service's messenger, read again on each getValue call.
 */
package com.apptimize;

import android.os.IBinder;

class BinderProvider extends ValueProvider<IBinder> {
    final ApptimizeService service;

    BinderProvider(ApptimizeService service) {
        this.service = service;
    }

    @Override
    public IBinder getValue() {
        return service.messenger.getBinder();
    }
}
