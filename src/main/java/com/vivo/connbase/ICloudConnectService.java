/*
 * Carries two calls across a Binder boundary: reading the bound-device list and registering an
 * observer. A client wraps the service's binder with Stub.asInterface. The Proxy writes the
 * interface token and arguments into a Parcel, transacts under a fixed code, and reads back any
 * remote exception and the result. The service's onTransact maps each code back to the matching
 * method of its Stub subclass and writes the outcome, so both sides must agree on the descriptor,
 * the codes and the order of values.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.vivo.connbase.connectcenter.bean.CloudDeviceInfo;
import java.util.List;

/**
 * Devices bound to the signed-in account, known to the connection service.
 */
public interface ICloudConnectService extends IInterface {
    List<CloudDeviceInfo> getAllBoundDevice() throws RemoteException;

    void setCallbackObserver(ICloudDeviceObserver observer) throws RemoteException;

    abstract class Stub extends Binder implements ICloudConnectService {
        private static final String DESCRIPTOR = "com.vivo.connbase.ICloudConnectService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION by method position; inserting a method
         * shifts every later code, and peers built with a different numbering would run the wrong
         * method.
         */
        static final int TRANSACTION_getAllBoundDevice_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setCallbackObserver_1 = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when the binder lives in this process, found through the
         * attachInterface call in the constructor, so calls skip parceling; otherwise it wraps the
         * binder in a Proxy, and a null binder gives null.
         */
        public static ICloudConnectService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICloudConnectService) {
                return (ICloudConnectService) iin;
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
                case TRANSACTION_getAllBoundDevice_0: {
                    // Throws if the caller's token names another interface, so such a call never
                    // reaches getAllBoundDevice.
                    data.enforceInterface(DESCRIPTOR);
                    List<CloudDeviceInfo> _result = getAllBoundDevice();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_setCallbackObserver_1: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null observer, matching the Proxy, which writes null
                    // when given no observer.
                    ICloudDeviceObserver _observer = ICloudDeviceObserver.Stub.asInterface(data.readStrongBinder());
                    setCallbackObserver(_observer);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICloudConnectService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public List<CloudDeviceInfo> getAllBoundDevice() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 blocks until the service returns. readException then rethrows any
                    // exception it reported, before the list is read, and a null list sent back
                    // arrives as null.
                    mRemote.transact(Stub.TRANSACTION_getAllBoundDevice_0, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(CloudDeviceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCallbackObserver(ICloudDeviceObserver observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setCallbackObserver_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
