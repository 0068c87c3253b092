/*
 * Defines a binder callback through which a remote process delivers received payloads, file
 * descriptors and send results, each keyed by a device id. Stub takes incoming transactions and
 * unpacks them into the four methods. Proxy packs the same arguments into parcels for a remote
 * binder, and both sides share the _Parcel null-flag format and the transaction codes. Three calls
 * are one-way and return at once, while onRecSync waits for the receiver and carries back any
 * exception it raises. Default supplies empty implementations with no binder.
 */
package com.vivo.cowork.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 快传监听
 */
public interface IVInstantDataListener extends IInterface{
    /**
     * Interface token that Proxy writes before every argument and Stub.onTransact checks; Proxy
     * repeats the same text as a literal, so the two must change together.
     */
    String DESCRIPTOR = "com.vivo.cowork.callback.IVInstantDataListener";

    void onRec(String deviceId, Bundle bundle) throws RemoteException;
    void onRecData(String deviceId, Bundle bundle,ParcelFileDescriptor parcelFileDescriptor) throws RemoteException;
    void onRecSync(String deviceId, Bundle bundle) throws RemoteException;
    void onSendResult(String deviceId, int result, Bundle bundle) throws RemoteException;

    /**
     * Shared encoding for nullable parcelables: an int flag precedes the object, 1 followed by its
     * fields when present, 0 alone when null.
     */
    class _Parcel {

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // Any nonzero flag counts as present; a 0 means no bytes of the object follow, so
            // nothing more is consumed from the parcel.
            if (0 != parcel.readInt()) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

    }

    abstract class Stub extends Binder implements IVInstantDataListener {
        /**
         * These codes are wire values that sender and receiver must agree on; onSendResult is 3
         * and onRecSync is 4, which differs from the order the methods are declared in.
         */
        static final int TRANSACTION_onRec = 1;
        static final int TRANSACTION_onRecData = 2;
        static final int TRANSACTION_onSendResult = 3;
        static final int TRANSACTION_onRecSync = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface in the same process finds
            // it through queryLocalInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IVInstantDataListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A local match is returned directly, so in-process calls skip parceling; any
                // other binder is wrapped in a Proxy.
                return (null != iin && iin instanceof IVInstantDataListener) ? (IVInstantDataListener) iin : new IVInstantDataListener.Stub.Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes from 1 up to 16777215, the last user call code, need the token
            // check; INTERFACE_TRANSACTION lies outside this range and is answered without one.
            if ((code >= TRANSACTION_onRec && code <= 16777215)) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onRec:
                    // Arguments are read in the order Proxy wrote them: the device id string
                    // first, then the flagged Bundle.
                    this.onRec(data.readString(), IVInstantDataListener._Parcel.readTypedObject(data, Bundle.CREATOR));
                    return true;
                case TRANSACTION_onRecData:
                    // Both nullable objects follow the string, Bundle before descriptor, and each
                    // carries its own presence flag.
                    this.onRecData(data.readString(), IVInstantDataListener._Parcel.readTypedObject(data, Bundle.CREATOR), IVInstantDataListener._Parcel.readTypedObject(data, ParcelFileDescriptor.CREATOR));
                    return true;
                case TRANSACTION_onSendResult:
                    // The int result sits between the device id and the Bundle, matching the write
                    // order in Proxy.onSendResult.
                    this.onSendResult(data.readString(), data.readInt(), IVInstantDataListener._Parcel.readTypedObject(data, Bundle.CREATOR));
                    return true;
                case TRANSACTION_onRecSync:
                    this.onRecSync(data.readString(), IVInstantDataListener._Parcel.readTypedObject(data, Bundle.CREATOR));
                    // Only this synchronous call writes a reply header, and Proxy.onRecSync reads
                    // it with readException, so dropping this line would break that read.
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder, which handles system transactions and returns
                    // false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IVInstantDataListener {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.vivo.cowork.callback.IVInstantDataListener";
            }

            @Override
            public void onRec(String deviceId, Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.vivo.cowork.callback.IVInstantDataListener");
                    _data.writeString(deviceId);
                    IVInstantDataListener._Parcel.writeTypedObject(_data, data, 0);
                    // FLAG_ONEWAY with a null reply sends without waiting, so the caller is not
                    // blocked and exceptions thrown by the receiver never come back here.
                    this.mRemote.transact(Stub.TRANSACTION_onRec, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The pooled parcel is returned in finally so that a RemoteException from
                    // transact does not leak it.
                    _data.recycle();
                }
            }

            @Override
            public void onRecData(String deviceId, Bundle data, ParcelFileDescriptor pfd) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.vivo.cowork.callback.IVInstantDataListener");
                    _data.writeString(deviceId);
                    IVInstantDataListener._Parcel.writeTypedObject(_data, data, 0);
                    IVInstantDataListener._Parcel.writeTypedObject(_data, pfd, 0);
                    this.mRemote.transact(Stub.TRANSACTION_onRecData, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            @Override
            public void onRecSync(String deviceId, Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.vivo.cowork.callback.IVInstantDataListener");
                    _data.writeString(deviceId);
                    IVInstantDataListener._Parcel.writeTypedObject(_data, data, 0);
                    // Flags 0 make this a blocking call that waits until the receiver has run
                    // onRecSync.
                    this.mRemote.transact(Stub.TRANSACTION_onRecSync, _data, _reply, 0);
                    // Rethrows an exception that the receiver wrote into the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSendResult(String deviceId, int result, Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.vivo.cowork.callback.IVInstantDataListener");
                    _data.writeString(deviceId);
                    _data.writeInt(result);
                    IVInstantDataListener._Parcel.writeTypedObject(_data, data, 0);
                    this.mRemote.transact(Stub.TRANSACTION_onSendResult, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it is not tied to any binder object.
     */
    class Default implements IVInstantDataListener{
        @Override
        public void onRec(String deviceId, Bundle data) {

        }

        @Override
        public void onRecData(String deviceId, Bundle data, ParcelFileDescriptor pfd) {

        }

        @Override
        public void onRecSync(String deviceId, Bundle data) {

        }

        @Override
        public void onSendResult(String deviceId, int result, Bundle data) {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
