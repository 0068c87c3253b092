/*
 * Binder interface with two calls that report whether a BLE advertisement started: success carries
 * the advertise settings, and failure carries an int error code. Each call has its own transaction
 * code. onTransact checks the interface token and then dispatches on that code to the matching
 * method. Proxy marshals the arguments, sends a synchronous transaction and rethrows any exception
 * the receiving side reported.
 */
package com.vivo.connbase;

import android.bluetooth.le.AdvertiseSettings;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Outcome of starting a plain BLE advertisement in the connection service.
 */
public interface IAdvertiseCallback extends IInterface {
    void onStartSuccess(AdvertiseSettings settings) throws RemoteException;

    void onStartFailure(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IAdvertiseCallback {
        private static final String DESCRIPTOR = "com.vivo.connbase.IAdvertiseCallback";
        static final int TRANSACTION_onStartSuccess_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        /**
         * Codes follow method order, FIRST_CALL_TRANSACTION plus 0 and plus 1. Reordering them on
         * one side only would swap the two calls.
         */
        static final int TRANSACTION_onStartFailure_1 = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process that already implements the
         * interface is returned as is, so no parcels are used. Any other binder is wrapped in a
         * Proxy.
         */
        public static IAdvertiseCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAdvertiseCallback) {
                return (IAdvertiseCallback) iin;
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
            switch (code) {
                case TRANSACTION_onStartSuccess_0: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether settings follow. 0 means null, and any other
                    // value means a parcelled AdvertiseSettings is read through its CREATOR.
                    AdvertiseSettings _settings = (data.readInt() != 0 ? AdvertiseSettings.CREATOR.createFromParcel(data) : null);
                    onStartSuccess(_settings);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStartFailure_1: {
                    data.enforceInterface(DESCRIPTOR);
                    int _errorCode = data.readInt();
                    onStartFailure(_errorCode);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not handled here go to Binder's own handling, which covers the
                    // platform's codes and otherwise reports the call as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAdvertiseCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settings) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag that the stub reads first: 1 followed by the
                    // settings, or 0 alone for null. This keeps the two sides in step.
                    if (settings != null) { data.writeInt(1); settings.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_onStartSuccess_0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStartFailure(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    mRemote.transact(Stub.TRANSACTION_onStartFailure_1, data, reply, 0);
                    // Rethrows an exception that the receiver wrote in place of the no-exception
                    // marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
