package com.vivo.easytransfer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the migration app's transfer service base. The migration app (another app) would
 * bind to it; here it is a plain started/bound service with a local binder.
 */
public class EasyTransferService extends Service {

    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
