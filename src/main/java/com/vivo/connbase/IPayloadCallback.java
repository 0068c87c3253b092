/*
 * Lets a remote process report three kinds of events for a device to the callback owner over
 * Binder: a received file with its metadata and open descriptor, a received payload string, and a
 * transfer-progress string. The owner subclasses Stub, whose onTransact picks a method by
 * transaction code and reads the arguments back in the order Proxy wrote them. Proxy marshals each
 * call into a Parcel and blocks until the remote side has handled it. asInterface returns the
 * local Stub when it lives in this process and wraps a remote binder in a Proxy otherwise.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * What a connected device sends: payload JSON, files with their descriptor, and transfer progress JSON.
 */
public interface IPayloadCallback extends IInterface {
    void onFileReceived(String deviceId, String transferMetadata, ParcelFileDescriptor fileDescriptor) throws RemoteException;

    void onPayloadReceived(String deviceId, String payload) throws RemoteException;

    void onPayloadTransferUpdate(String deviceId, String payloadTransferUpdate) throws RemoteException;

    abstract class Stub extends Binder implements IPayloadCallback {
        /**
         * Interface token written by every Proxy method and checked by every onTransact case; a
         * mismatch makes enforceInterface reject the call.
         */
        private static final String DESCRIPTOR = "com.vivo.connbase.IPayloadCallback";
        /**
         * Each code links one Proxy method to one switch case, so the three values must stay
         * distinct and identical on both sides; onPayloadReceived, for example, is
         * FIRST_CALL_TRANSACTION + 1.
         */
        static final int TRANSACTION_onFileReceived_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPayloadReceived_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPayloadTransferUpdate_2 = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPayloadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder was created in this process, so calls go straight
            // to the Stub without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPayloadCallback) {
                return (IPayloadCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Replies to the framework's descriptor query with this interface's token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onFileReceived_0: {
                    data.enforceInterface(DESCRIPTOR);
                    String _deviceId = data.readString();
                    String _transferMetadata = data.readString();
                    // A leading int of 1 means a descriptor follows and 0 means null was sent,
                    // mirroring the flag Proxy writes before the descriptor.
                    ParcelFileDescriptor _fileDescriptor = (data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null);
                    onFileReceived(_deviceId, _transferMetadata, _fileDescriptor);
                    // Reports success so the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPayloadReceived_1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy wrote them: device id, then payload.
                    String _deviceId = data.readString();
                    String _payload = data.readString();
                    onPayloadReceived(_deviceId, _payload);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPayloadTransferUpdate_2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Device id first, then the progress string, matching
                    // Proxy.onPayloadTransferUpdate.
                    String _deviceId = data.readString();
                    String _payloadTransferUpdate = data.readString();
                    onPayloadTransferUpdate(_deviceId, _payloadTransferUpdate);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Any other code is left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPayloadCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onFileReceived(String deviceId, String transferMetadata, ParcelFileDescriptor fileDescriptor) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(transferMetadata);
                    // The presence flag lets a null descriptor cross the call; flags 0 leaves the
                    // caller's descriptor open, since only PARCELABLE_WRITE_RETURN_VALUE would
                    // close it.
                    if (fileDescriptor != null) { data.writeInt(1); fileDescriptor.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // Synchronous call: the thread waits until the remote onFileReceived has
                    // returned.
                    mRemote.transact(Stub.TRANSACTION_onFileReceived_0, data, reply, 0);
                    // Rethrows any exception the remote stub wrote into the reply.
                    reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when the call
                    // fails.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPayloadReceived(String deviceId, String payload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(payload);
                    mRemote.transact(Stub.TRANSACTION_onPayloadReceived_1, data, reply, 0);
                    // Surfaces a remote failure as an exception in the caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, String payloadTransferUpdate) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(payloadTransferUpdate);
                    // Blocks like the other methods; flags 0 is not one-way.
                    mRemote.transact(Stub.TRANSACTION_onPayloadTransferUpdate_2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
