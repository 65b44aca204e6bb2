package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

// The SDK's service: the processes of the app bind it to keep their state alike
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();

    Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        messenger = new MessengerProvider(this).getValue();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger == null ? null : new BinderProvider(this).getValue();
    }
}
