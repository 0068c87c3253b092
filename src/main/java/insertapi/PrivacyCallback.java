/*
 * Defines the binder contract by which the notes service tells the calling app whether privacy
 * consent was granted. Stub receives, Proxy sends, and asInterface picks the local object or a
 * Proxy. The single boolean crosses as an int, 1 for granted and 0 otherwise. The call is one-way,
 * so the service does not wait for the app to handle the result.
 */
package insertapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of NotesInsertService.checkPrivacy: told whether the user has agreed to the full
 * privacy statement (at once, or after the request screen).
 */
public interface PrivacyCallback extends IInterface {
    String DESCRIPTOR = "com.android.notes.sdk.insert.PrivacyCallback";

    void onResult(boolean granted) throws RemoteException;

    abstract class Stub extends Binder implements PrivacyCallback {
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PrivacyCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PrivacyCallback) {
                return (PrivacyCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int reads as granted, matching the 1 or 0 that the Proxy writes.
                    onResult(data.readInt() != 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PrivacyCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(boolean granted) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(granted ? 1 : 0);
                    // The call is one-way with a null reply, so the sender continues at once. If
                    // the receiving process has died, transact throws a RemoteException here
                    // instead.
                    mRemote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
