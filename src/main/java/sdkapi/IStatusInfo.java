/*
 * Binder contract for asking whether the meeting-notes screen is in the foreground. The Proxy
 * sends a call carrying only the interface token and waits for the reply. The Stub checks the
 * token, asks its implementation, and writes the answer after a no-exception header.
 */
package sdkapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of NotesStatusInfoService: other apps ask whether the meeting-notes screen is in
 * the foreground.
 */
public interface IStatusInfo extends IInterface {
    String DESCRIPTOR = "com.android.notes.sdk.IStatusInfo";

    boolean isForegroundMeetingNotes() throws RemoteException;

    abstract class Stub extends Binder implements IStatusInfo {
        /**
         * The only transaction code; the Proxy and the Stub must use the same value.
         */
        static final int TRANSACTION_isForegroundMeetingNotes = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub when caller and service share a process, so no parceling happens;
         * otherwise returns a Proxy over the remote binder.
         */
        public static IStatusInfo asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IStatusInfo) {
                return (IStatusInfo) local;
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
                case TRANSACTION_isForegroundMeetingNotes:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isForegroundMeetingNotes();
                    reply.writeNoException();
                    // Parcels carry the boolean as an int, 1 for true and 0 for false. The Proxy
                    // treats any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IStatusInfo {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isForegroundMeetingNotes() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous, so the reply is filled in when transact
                    // returns.
                    mRemote.transact(TRANSACTION_isForegroundMeetingNotes, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
