/*
 * Binder IPC contract for five device-SDK calls. asInterface returns the local object when the
 * binder lives in the same process and otherwise a Proxy; the Proxy writes each call into a Parcel
 * and transacts it on the remote binder, and Stub.onTransact reads the Parcel back in the same
 * field order and dispatches to the implementing subclass. onDevice, onEvent and request are
 * one-way and return nothing to the caller, while getSdkApiVersionCode and query wait for a reply.
 * A static default implementation, installed once, takes over calls when transact returns false.
 */
package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IFoundDevice extends IInterface {

    abstract class Stub extends Binder implements IFoundDevice {
        /**
         * Token written first by every Proxy call and checked by enforceInterface in every Stub
         * case; both sides must use the same string or the call is rejected with a
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.IFoundDevice";
        /**
         * Transaction codes are the wire contract with the other process: the Proxy and the
         * onTransact switch must agree, and renumbering breaks peers built with the old values.
         */
        static final int TRANSACTION_getSdkApiVersionCode = 2;
        static final int TRANSACTION_onDevice = 1;
        static final int TRANSACTION_onEvent = 3;
        static final int TRANSACTION_query = 5;
        static final int TRANSACTION_request = 4;

        /**
         * attachInterface registers this object under the token so queryLocalInterface on a
         * same-process binder hands it back and asInterface skips marshalling.
         */
        public Stub() {
            attachInterface(this, "com.vivo.aiengine.find.device.sdk.IFoundDevice");
        }

        /**
         * A null binder gives null; a local object of the right type is returned as is; anything
         * else, including a remote binder, is wrapped in a new Proxy.
         */
        public static IFoundDevice asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.vivo.aiengine.find.device.sdk.IFoundDevice");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IFoundDevice)) {
                return new Proxy(iBinder);
            }
            return (IFoundDevice) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle bundle = null;
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                return true;
            }
            MessageCallback messageCallback = null;
            Bundle bundle2;
            int sdkApiVersionCode;
            switch (code) {
                case TRANSACTION_onDevice:
                    data.enforceInterface("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    // A Bundle is preceded by an int flag: 0 means null and nothing follows,
                    // non-zero means a Bundle follows, matching the Proxy's 1/0 writes.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    // One-way calls arrive without a reply to fill, so nothing is written back.
                    onDevice(bundle);
                    return true;
                case TRANSACTION_getSdkApiVersionCode:
                    data.enforceInterface("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    sdkApiVersionCode = getSdkApiVersionCode();
                    // writeNoException must precede the result so the Proxy's readException finds
                    // the status header before readInt.
                    reply.writeNoException();
                    reply.writeInt(sdkApiVersionCode);
                    return true;
                case TRANSACTION_onEvent:
                    data.enforceInterface("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    String readString = data.readString();
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    onEvent(readString, bundle);
                    return true;
                case TRANSACTION_request:
                    data.enforceInterface("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    String readString2 = data.readString();
                    if (data.readInt() != 0) {
                        bundle2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle2 = null;
                    }
                    // The callback crosses as a binder and is rewrapped here; a caller passing
                    // null writes a null binder.
                    IBinder readStrongBinder = data.readStrongBinder();
                    messageCallback = MessageCallback.Stub.asInterface(readStrongBinder);
                    request(readString2, bundle2, messageCallback);
                    return true;
                case TRANSACTION_query:
                    data.enforceInterface("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    String readString3 = data.readString();
                    if (data.readInt() != 0) {
                        bundle2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle2 = null;
                    }
                    Bundle result = query(readString3, bundle2);
                    reply.writeNoException();
                    // The result uses the same presence flag; PARCELABLE_WRITE_RETURN_VALUE marks
                    // it as a return value being written.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * sDefaultImpl is static, so one fallback is shared by every Proxy in the process.
         */
        private static class Proxy implements IFoundDevice {
            public static IFoundDevice sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.vivo.aiengine.find.device.sdk.IFoundDevice";
            }

            @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
            public void onDevice(Bundle bundle) throws RemoteException {
                // Parcels come from a pool and are recycled in finally so they go back even when
                // writing or transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Sent with FLAG_ONEWAY and a null reply, so this returns without waiting. If
                    // transact returns false the default implementation, when set, handles the
                    // call locally; otherwise the call is dropped.
                    if (!this.mRemote.transact(TRANSACTION_onDevice, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDevice(bundle);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
            public int getSdkApiVersionCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    // The reply is read when transact succeeded or when there is no default to
                    // fall back on; only a failed transact with a default installed delegates to
                    // it. readException rethrows an exception sent by the remote side before the
                    // int is read.
                    if (this.mRemote.transact(TRANSACTION_getSdkApiVersionCode, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getSdkApiVersionCode();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
            public void onEvent(String originPkg, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    data.writeString(originPkg);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_onEvent, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onEvent(originPkg, bundle);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
            public void request(String originPkg, Bundle bundle, MessageCallback messageCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    data.writeString(originPkg);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder.
                    IBinder iBinder = null;
                    if (messageCallback != null) {
                        iBinder = messageCallback.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(TRANSACTION_request, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().request(originPkg, bundle, messageCallback);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
            public Bundle query(String originPkg, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    data.writeString(originPkg);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_query, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // For example a reply holding status 0, then 1, then a Bundle yields that
                        // Bundle, while status 0 then 0 yields null.
                        return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                    }
                    return Stub.getDefaultImpl().query(originPkg, bundle);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IFoundDevice getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Installs the fallback once: if one is already set this throws, even for a null argument;
         * with none set, null returns false and leaves it unset, and any other value is stored and
         * returns true.
         */
        public static boolean setDefaultImpl(IFoundDevice iFoundDevice) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iFoundDevice == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iFoundDevice;
                return true;
            }
        }
    }

    /**
     * No-op implementation returning 0 or null and no binder, suitable as a fallback passed to
     * setDefaultImpl.
     */
    class Default implements IFoundDevice {
        @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
        public IBinder asBinder() {
            return null;
        }

        @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
        public void onDevice(Bundle bundle) {
        }

        @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
        public int getSdkApiVersionCode() {
            return 0;
        }

        @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
        public void onEvent(String originPkg, Bundle bundle) {
        }

        @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
        public void request(String originPkg, Bundle bundle, MessageCallback messageCallback) {
        }

        @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
        public Bundle query(String originPkg, Bundle bundle) {
            return null;
        }
    }

    void onDevice(Bundle bundle) throws RemoteException;

    int getSdkApiVersionCode() throws RemoteException;

    void onEvent(String originPkg, Bundle bundle) throws RemoteException;

    void request(String originPkg, Bundle bundle, MessageCallback messageCallback) throws RemoteException;

    Bundle query(String originPkg, Bundle bundle) throws RemoteException;
}
