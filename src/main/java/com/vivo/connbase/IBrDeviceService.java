/*
 * Binder interface that lists the classic-Bluetooth devices currently connected and registers an
 * observer under a service id. Proxy turns each call into a synchronous transaction with its own
 * code. The stub's onTransact reads the arguments, calls the implementation and writes back the
 * result. The device list crosses as a typed list of BrDeviceInfo parcelables. The observer
 * crosses as a binder, which the receiver rewraps through IBrDeviceObserver.Stub.asInterface.
 */
package com.vivo.connbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.vivo.connbase.connectcenter.bean.BrDeviceInfo;
import java.util.List;

/**
 * Classic-Bluetooth devices known to the connection service.
 */
public interface IBrDeviceService extends IInterface {
    List<BrDeviceInfo> getAllConnectedBrDevice() throws RemoteException;

    void setCallbackObserver(String serviceId, IBrDeviceObserver observer) throws RemoteException;

    abstract class Stub extends Binder implements IBrDeviceService {
        private static final String DESCRIPTOR = "com.vivo.connbase.IBrDeviceService";
        static final int TRANSACTION_getAllConnectedBrDevice_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        /**
         * Codes are the method order added to FIRST_CALL_TRANSACTION. Each Proxy method shares its
         * code with the matching case in onTransact.
         */
        static final int TRANSACTION_setCallbackObserver_1 = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBrDeviceService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBrDeviceService) {
                return (IBrDeviceService) iin;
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
                case TRANSACTION_getAllConnectedBrDevice_0: {
                    data.enforceInterface(DESCRIPTOR);
                    List<BrDeviceInfo> _result = getAllConnectedBrDevice();
                    // Written before the list because the proxy calls readException before it
                    // reads the result, so the two orders must match.
                    reply.writeNoException();
                    // Writes the count and then each element. A null list is written as null, and
                    // createTypedArrayList reads it back as null.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_setCallbackObserver_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _serviceId = data.readString();
                    // Rewraps the binder as an observer. A null binder gives a null observer, one
                    // from this process gives the local object, and any other gives a proxy.
                    IBrDeviceObserver _observer = IBrDeviceObserver.Stub.asInterface(data.readStrongBinder());
                    setCallbackObserver(_serviceId, _observer);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBrDeviceService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public List<BrDeviceInfo> getAllConnectedBrDevice() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAllConnectedBrDevice_0, data, reply, 0);
                    reply.readException();
                    // Built through BrDeviceInfo.CREATOR, which has to read the fields in the
                    // order the parcelable writes them.
                    return reply.createTypedArrayList(BrDeviceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCallbackObserver(String serviceId, IBrDeviceObserver observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceId);
                    // Sends the observer's binder, or null when no observer is given. The stub
                    // turns it back into an IBrDeviceObserver.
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
