/*
 * Binder interface with no calls. It is handed to IBrDeviceService.setCallbackObserver under a
 * service id. Stub and Proxy only carry the binder: asInterface returns a same-process object
 * directly or wraps a remote binder. onTransact answers the descriptor query and passes every
 * other code on to Binder.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Observer of the classic-Bluetooth devices connected to this one.
 */
public interface IBrDeviceObserver extends IInterface {
    abstract class Stub extends Binder implements IBrDeviceObserver {
        private static final String DESCRIPTOR = "com.vivo.connbase.IBrDeviceObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBrDeviceObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBrDeviceObserver) {
                return (IBrDeviceObserver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // No method codes exist, so the switch only forwards to Binder's default handling.
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBrDeviceObserver {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // This binder is what setCallbackObserver writes into its parcel when a proxied
                // observer is passed on.
                return mRemote;
            }
        }
    }
}
