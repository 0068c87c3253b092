/*
 * Binder interface through which one process tells another that an app link on a device came up or
 * went down. Stub runs on the receiving side: onTransact checks the interface token, reads the
 * arguments in call order and dispatches to the two abstract methods. Proxy runs on the calling
 * side and writes the same token and arguments before transact, so both orders must stay in step.
 * asInterface chooses between the local object and a new Proxy.
 */
package com.vivo.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told when the app's counterpart on a device connects for hand-off, or the link drops.
 */
public interface IAppConnectedCallback extends IInterface {
    void onAppConnected(String deviceId, String json) throws RemoteException;

    void onAppDisconnected(String deviceId) throws RemoteException;

    abstract class Stub extends Binder implements IAppConnectedCallback {
        /**
         * Interface token written by every Proxy call and checked by enforceInterface; both ends
         * must use the same text.
         */
        private static final String DESCRIPTOR = "com.vivo.handoff.IAppConnectedCallback";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and are matched by number, so renumbering breaks
         * callers built against the old codes.
         */
        static final int TRANSACTION_onAppConnected_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onAppDisconnected_1 = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppConnectedCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the binder is the Stub itself and is returned directly, skipping
            // Parcel marshalling; any other binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAppConnectedCallback) {
                return (IAppConnectedCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor, which the framework uses to identify
            // the interface behind a binder.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onAppConnected_0: {
                    data.enforceInterface(DESCRIPTOR);
                    String _deviceId = data.readString();
                    String _json = data.readString();
                    onAppConnected(_deviceId, _json);
                    // Marks success for the caller's readException; nothing else is written
                    // because the method returns void.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppDisconnected_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _deviceId = data.readString();
                    onAppDisconnected(_deviceId);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAppConnectedCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onAppConnected(String deviceId, String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(json);
                    // Flags 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_onAppConnected_0, data, reply, 0);
                    // Rethrows an exception the remote side reported instead of returning
                    // normally.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAppDisconnected(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    mRemote.transact(Stub.TRANSACTION_onAppDisconnected_1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
