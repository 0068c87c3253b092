/*
 * Sends the four connection events from one process to another over Binder. The sender wraps the
 * receiver's binder with Stub.asInterface and calls the Proxy, which writes the interface token
 * and the arguments in parameter order and then blocks on transact. The receiver's onTransact
 * reads the same values in the same order, calls the matching method of its Stub subclass and
 * writes an empty, exception-free reply. A null string goes through as null.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Life of a connection, as reported by the connection service: a peer asks to connect (info JSON), the attempt ends (result JSON), the link drops, or its transfer layer changes.
 */
public interface IConnectionCallback extends IInterface {
    void onConnectionRequest(String dd, String info) throws RemoteException;

    void onConnectionResult(String dd, String result) throws RemoteException;

    void onDisconnect(String dd, String sd, int dataAmount) throws RemoteException;

    void onTransferLayerSwitched(String deviceId, String result) throws RemoteException;

    abstract class Stub extends Binder implements IConnectionCallback {
        private static final String DESCRIPTOR = "com.vivo.connbase.IConnectionCallback";
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position, from 0 to 3. Sender and
         * receiver must be built with the same list, or a call would land on a different method
         * and read its arguments wrongly.
         */
        static final int TRANSACTION_onConnectionRequest_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onConnectionResult_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDisconnect_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onTransferLayerSwitched_3 = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConnectionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IConnectionCallback) {
                return (IConnectionCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the query a peer sends to learn which interface a binder
            // carries; it is answered before the switch and needs no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onConnectionRequest_0: {
                    // Rejects a parcel whose token names another interface by throwing, so its
                    // strings are never read as connection data.
                    data.enforceInterface(DESCRIPTOR);
                    String _dd = data.readString();
                    String _info = data.readString();
                    onConnectionRequest(_dd, _info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectionResult_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _dd = data.readString();
                    String _result = data.readString();
                    onConnectionResult(_dd, _result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnect_2: {
                    data.enforceInterface(DESCRIPTOR);
                    // The reads follow the Proxy's writes exactly: two strings, then an int.
                    // Reading the int first would consume part of the first string and shift every
                    // later value.
                    String _dd = data.readString();
                    String _sd = data.readString();
                    int _dataAmount = data.readInt();
                    onDisconnect(_dd, _sd, _dataAmount);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTransferLayerSwitched_3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _deviceId = data.readString();
                    String _result = data.readString();
                    onTransferLayerSwitched(_deviceId, _result);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Any other code, for example one from a peer with a longer method list, goes
                    // to Binder's own handling instead of one of the four methods.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IConnectionCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onConnectionRequest(String dd, String info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dd);
                    data.writeString(info);
                    // Flag 0 makes the call synchronous, so the sender waits until the receiver's
                    // onConnectionRequest returns. readException then rethrows any exception
                    // reported in the reply.
                    mRemote.transact(Stub.TRANSACTION_onConnectionRequest_0, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws;
                    // neither may be used after recycling.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectionResult(String dd, String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dd);
                    data.writeString(result);
                    mRemote.transact(Stub.TRANSACTION_onConnectionResult_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnect(String dd, String sd, int dataAmount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dd);
                    data.writeString(sd);
                    // dataAmount is written as a raw 32-bit int with no range check, so a value
                    // such as -1 arrives as -1 unchanged.
                    data.writeInt(dataAmount);
                    mRemote.transact(Stub.TRANSACTION_onDisconnect_2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onTransferLayerSwitched(String deviceId, String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(result);
                    mRemote.transact(Stub.TRANSACTION_onTransferLayerSwitched_3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
