/*
 * Binder contract between note-conversion clients and the service behind it. A client's Proxy
 * writes the interface token and the arguments into a parcel and transacts synchronously. The
 * service's Stub checks the token, reads the arguments in the same order, calls its
 * implementation, and replies with a no-exception header followed by one int result.
 */
package sdkapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of NotesConvertService: a client registers its callback under its package and
 * has a title and content saved as a note.
 */
public interface INoteConvert extends IInterface {
    String DESCRIPTOR = "com.android.notes.sdk.INoteConvert";

    int registerCallback(String clientPackage, IConvertCallback convertCallback) throws RemoteException;

    int unregisterCallback(String clientPackage) throws RemoteException;

    int convertToNote(String clientPackage, String title, String content) throws RemoteException;

    abstract class Stub extends Binder implements INoteConvert {
        /**
         * The three codes run on from FIRST_CALL_TRANSACTION. Changing the order on one side only
         * would send calls to the wrong method.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_convertToNote = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A same-process binder is the Stub itself and is returned directly; any other binder is
         * wrapped in a Proxy that parcels each call.
         */
        public static INoteConvert asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof INoteConvert) {
                return (INoteConvert) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int result;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    String pkg = data.readString();
                    // The callback arrives as a strong binder and is wrapped by
                    // IConvertCallback.Stub.asInterface. That gives a Proxy for a remote client,
                    // or null when the client sent no binder.
                    result = registerCallback(pkg, IConvertCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    result = unregisterCallback(data.readString());
                    break;
                case TRANSACTION_convertToNote:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the three strings come out as
                    // package, title and content, matching the Proxy's writes.
                    result = convertToNote(data.readString(), data.readString(), data.readString());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // writeNoException must come before the int, because the Proxy reads the exception
            // header first and the result after it.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements INoteConvert {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Takes ownership of data. Both parcels are recycled here even if transact or
             * readException throws, so callers must not use data afterwards.
             */
            private int call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service wrote into the reply in place of the
                    // no-exception header.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int registerCallback(String clientPackage, IConvertCallback convertCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(clientPackage);
                // A null callback is sent as a null binder, which the Stub turns back into null.
                data.writeStrongBinder(convertCallback == null ? null : convertCallback.asBinder());
                return call(TRANSACTION_registerCallback, data);
            }

            @Override
            public int unregisterCallback(String clientPackage) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(clientPackage);
                return call(TRANSACTION_unregisterCallback, data);
            }

            @Override
            public int convertToNote(String clientPackage, String title, String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(clientPackage);
                data.writeString(title);
                data.writeString(content);
                return call(TRANSACTION_convertToNote, data);
            }
        }
    }
}
