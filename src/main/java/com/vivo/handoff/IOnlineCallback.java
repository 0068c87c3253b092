/*
 * Binder interface with three notifications toward the app: a device, as JSON text, coming online,
 * the same for going offline, and the new value of the hand-off setting. The Stub side decodes
 * each transaction code into a call on the matching abstract method, and the Proxy side encodes
 * calls with the same descriptor, codes and argument order. Each Proxy call blocks until the
 * remote side answers.
 */
package com.vivo.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Devices (JSON) that come online or go offline for hand-off, and changes of the hand-off setting.
 */
public interface IOnlineCallback extends IInterface {
    void onDeviceOnline(String deviceJson) throws RemoteException;

    void onDeviceOffline(String deviceJson) throws RemoteException;

    void onHandOffSettingChanged(boolean enable) throws RemoteException;

    abstract class Stub extends Binder implements IOnlineCallback {
        /**
         * Token written first in every request and checked by enforceInterface before any argument
         * is read.
         */
        private static final String DESCRIPTOR = "com.vivo.handoff.IOnlineCallback";
        /**
         * Offsets 0, 1 and 2 above FIRST_CALL_TRANSACTION select the three methods; Stub and Proxy
         * must use the same numbers.
         */
        static final int TRANSACTION_onDeviceOnline_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onDeviceOffline_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onHandOffSettingChanged_2 = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder living in this process returns its own Stub, and any
         * remote binder is wrapped in a new Proxy on each call.
         */
        public static IOnlineCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IOnlineCallback) {
                return (IOnlineCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without reaching the switch.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onDeviceOnline_0: {
                    data.enforceInterface(DESCRIPTOR);
                    String _deviceJson = data.readString();
                    onDeviceOnline(_deviceJson);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeviceOffline_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _deviceJson = data.readString();
                    onDeviceOffline(_deviceJson);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onHandOffSettingChanged_2: {
                    data.enforceInterface(DESCRIPTOR);
                    // A boolean travels as an int: any non-zero value reads as true, matching the
                    // 1 or 0 the Proxy writes.
                    boolean _enable = data.readInt() != 0;
                    onHandOffSettingChanged(_enable);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling rather than being treated as
                    // errors here.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IOnlineCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDeviceOnline(String deviceJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceJson);
                    // Blocks until the remote onDeviceOnline has run and its reply is back.
                    mRemote.transact(Stub.TRANSACTION_onDeviceOnline_0, data, reply, 0);
                    // Turns an exception reported in the reply back into an exception thrown on
                    // this side.
                    reply.readException();
                } finally {
                    // Recycled in finally so both pooled Parcels are released even when transact
                    // throws RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceOffline(String deviceJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceJson);
                    mRemote.transact(Stub.TRANSACTION_onDeviceOffline_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onHandOffSettingChanged(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes true as 1 and false as 0 for the int read in onTransact.
                    data.writeInt(enable ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_onHandOffSettingChanged_2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
