package com.vivo.aiengine.find.device.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFoundDevice extends IInterface {

    abstract class Stub extends Binder implements IFoundDevice {
        private static final String DESCRIPTOR = "com.vivo.aiengine.find.device.sdk.IFoundDevice";
        /**
         * These codes are the wire contract between Proxy and Stub. Renumbering breaks calls with
         * peers built against the old numbers.
         */
        static final int TRANSACTION_getSdkApiVersionCode = 2;
        static final int TRANSACTION_onDevice = 1;
        static final int TRANSACTION_onEvent = 3;
        static final int TRANSACTION_query = 5;
        static final int TRANSACTION_request = 4;

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process
            // returns it directly instead of wrapping it in a Proxy.
            attachInterface(this, "com.vivo.aiengine.find.device.sdk.IFoundDevice");
        }

        /**
         * A null binder gives null. A local implementation is returned as is, so calls skip
         * parceling. Anything else is wrapped in a Proxy that sends transactions.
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
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            Bundle bundle = null;
            // This code is answered with the descriptor alone, before any enforceInterface check
            // and before the switch.
            if (i == 1598968902) {
                parcel2.writeString("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                return true;
            }
            MessageCallback messageCallback = null;
            Bundle bundle2;
            int sdkApiVersionCode;
            switch (i) {
                case 1:
                    parcel.enforceInterface("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    // Each Bundle is preceded by an int presence flag, 0 for null. Reads must
                    // follow the same order the Proxy writes.
                    if (parcel.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(parcel);
                    }
                    // Codes 1, 3 and 4 write nothing to the reply, matching the Proxy, which sends
                    // them without a reply parcel.
                    onDevice(bundle);
                    return true;
                case 2:
                    parcel.enforceInterface("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    sdkApiVersionCode = getSdkApiVersionCode();
                    parcel2.writeNoException();
                    parcel2.writeInt(sdkApiVersionCode);
                    return true;
                case 3:
                    parcel.enforceInterface("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    String readString = parcel.readString();
                    if (parcel.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(parcel);
                    }
                    onEvent(readString, bundle);
                    return true;
                case 4:
                    parcel.enforceInterface("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    String readString2 = parcel.readString();
                    if (parcel.readInt() != 0) {
                        bundle2 = Bundle.CREATOR.createFromParcel(parcel);
                    } else {
                        bundle2 = null;
                    }
                    IBinder readStrongBinder = parcel.readStrongBinder();
                    // A null binder from the caller becomes a null callback, so request must
                    // accept a null MessageCallback.
                    messageCallback = MessageCallback.Stub.asInterface(readStrongBinder);
                    request(readString2, bundle2, messageCallback);
                    return true;
                case 5:
                    parcel.enforceInterface("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    String readString3 = parcel.readString();
                    if (parcel.readInt() != 0) {
                        bundle2 = Bundle.CREATOR.createFromParcel(parcel);
                    } else {
                        bundle2 = null;
                    }
                    Bundle query = query(readString3, bundle2);
                    // The no-exception header is written before the result; the Proxy's
                    // readException reads it first.
                    parcel2.writeNoException();
                    if (query != null) {
                        parcel2.writeInt(1);
                        query.writeToParcel(parcel2, 1);
                    } else {
                        parcel2.writeInt(0);
                    }
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        private static class Proxy implements IFoundDevice {
            /**
             * Used only when transact returns false. Set once through Stub.setDefaultImpl.
             */
            public static IFoundDevice sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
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
                // The parcel is recycled in finally on every path, including exceptions. It must
                // not be touched after the method returns.
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // A null reply parcel is passed, so the call returns without a result. The
                    // default implementation is used only when transact reports failure and one
                    // has been registered.
                    if (!this.mRemote.transact(1, obtain, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDevice(bundle);
                    }
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
            public int getSdkApiVersionCode() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    if (this.mRemote.transact(2, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows an exception reported by the remote side before the int result
                        // is read.
                        obtain2.readException();
                        return obtain2.readInt();
                    }
                    return Stub.getDefaultImpl().getSdkApiVersionCode();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
            public void onEvent(String str, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    obtain.writeString(str);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.mRemote.transact(3, obtain, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onEvent(str, bundle);
                    }
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
            public void request(String str, Bundle bundle, MessageCallback messageCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    obtain.writeString(str);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // A null callback is sent as a null binder rather than being rejected.
                    IBinder iBinder = null;
                    if (messageCallback != null) {
                        iBinder = messageCallback.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(4, obtain, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().request(str, bundle, messageCallback);
                    }
                } finally {
                    obtain.recycle();
                }
            }

            @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
            public Bundle query(String str, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.vivo.aiengine.find.device.sdk.IFoundDevice");
                    obtain.writeString(str);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (this.mRemote.transact(5, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        // The presence flag decides between null and a Bundle read from the reply.
                        return obtain2.readInt() != 0 ? Bundle.CREATOR.createFromParcel(obtain2) : null;
                    }
                    return Stub.getDefaultImpl().query(str, bundle);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static IFoundDevice getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null registration is kept. A null argument returns false and
         * registers nothing. Any call after a successful one throws, even with the same object.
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
     * A no-op implementation. It has no binder, reports version 0 and answers every query with
     * null.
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
        public void onEvent(String str, Bundle bundle) {
        }

        @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
        public void request(String str, Bundle bundle, MessageCallback messageCallback) {
        }

        @Override // com.vivo.aiengine.find.device.sdk.IFoundDevice
        public Bundle query(String str, Bundle bundle) {
            return null;
        }
    }

    void onDevice(Bundle bundle) throws RemoteException;

    int getSdkApiVersionCode() throws RemoteException;

    void onEvent(String str, Bundle bundle) throws RemoteException;

    void request(String str, Bundle bundle, MessageCallback messageCallback) throws RemoteException;

    Bundle query(String str, Bundle bundle) throws RemoteException;
}
