/*
 * Declares a remote beautify service and its binder plumbing: Stub is the service side, which
 * unpacks each transaction code and calls the matching method, and Stub.Proxy is the client side,
 * which packs arguments into a Parcel and sends them. Both sides must agree on the descriptor, the
 * transaction codes and the order of values in each Parcel. A nullable BeautifyResult travels as
 * an int flag: 1 followed by the object, or 0 alone.
 */
package pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.penalgoengine.entity.BeautifyResult;
import com.vivo.penalgoengine.entity.HandWritingStroke;

import java.util.List;

/**
 * Binder interface of the pen algorithm app's handwriting beautify service: rewrites handwriting
 * or a word in a font and tells which characters and font assets it has.
 */
public interface AnimViewBean extends IInterface {
    /**
     * This interface token is written first into every request and checked by the stub; it is also
     * the key that queryLocalInterface looks up.
     */
    String DESCRIPTOR = "com.vivo.penalgoengine.IBeautifyStrokeService";

    String getLocalBeautifyAssetsMd5() throws RemoteException;

    BeautifyResult beautifyHandWriting(List<HandWritingStroke> strokeList, String fontName, int fontSize)
            throws RemoteException;

    String getSupportCharList(String fontName) throws RemoteException;

    BeautifyResult beautifyWord(String word, String fontName) throws RemoteException;

    abstract class Stub extends Binder implements AnimViewBean {
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; changing one on only
         * one side sends calls to the wrong method.
         */
        static final int TRANSACTION_GET_ASSETS_MD5 = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_BEAUTIFY_HAND_WRITING = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_GET_SUPPORT_CHAR_LIST = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_BEAUTIFY_WORD = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface in the same process gets
            // it back directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service object itself when it lives in this process, else a proxy that calls it
         * through the binder.
         */
        public static AnimViewBean asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from this process returns the stub here and skips parcel marshalling; a
            // remote binder returns null and falls through to the proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AnimViewBean) {
                return (AnimViewBean) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Writes the flag the proxy reads: 1 followed by the parcelled result, or 0 with nothing
         * after it.
         */
        private static void writeResult(Parcel reply, BeautifyResult result) {
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
            } else {
                reply.writeInt(0);
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_GET_ASSETS_MD5:
                    // Rejects a parcel whose leading token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    String md5 = getLocalBeautifyAssetsMd5();
                    // The status goes before the result so that the proxy's readException finds it
                    // first.
                    reply.writeNoException();
                    reply.writeString(md5);
                    return true;
                case TRANSACTION_BEAUTIFY_HAND_WRITING: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the proxy wrote them: the stroke list, then
                    // the font name, then the size.
                    BeautifyResult result = beautifyHandWriting(data.createTypedArrayList(HandWritingStroke.CREATOR),
                            data.readString(), data.readInt());
                    reply.writeNoException();
                    writeResult(reply, result);
                    return true;
                }
                case TRANSACTION_GET_SUPPORT_CHAR_LIST:
                    data.enforceInterface(DESCRIPTOR);
                    String chars = getSupportCharList(data.readString());
                    reply.writeNoException();
                    reply.writeString(chars);
                    return true;
                case TRANSACTION_BEAUTIFY_WORD: {
                    data.enforceInterface(DESCRIPTOR);
                    BeautifyResult result = beautifyWord(data.readString(), data.readString());
                    reply.writeNoException();
                    writeResult(reply, result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AnimViewBean {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                // Sends an already filled request and returns the reply positioned after the
                // exception status; the caller reads the result and recycles the reply, while the
                // request is recycled here in every case.
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service wrote, so a remote failure surfaces
                    // in the caller.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here, because the caller never receives it.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public String getLocalBeautifyAssetsMd5() throws RemoteException {
                Parcel reply = call(TRANSACTION_GET_ASSETS_MD5, request());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public BeautifyResult beautifyHandWriting(List<HandWritingStroke> strokeList, String fontName,
                    int fontSize) throws RemoteException {
                Parcel data = request();
                data.writeTypedList(strokeList);
                data.writeString(fontName);
                data.writeInt(fontSize);
                Parcel reply = call(TRANSACTION_BEAUTIFY_HAND_WRITING, data);
                try {
                    // Reads the flag written by writeResult; 0 means the service returned null.
                    return reply.readInt() != 0 ? BeautifyResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getSupportCharList(String fontName) throws RemoteException {
                Parcel data = request();
                data.writeString(fontName);
                Parcel reply = call(TRANSACTION_GET_SUPPORT_CHAR_LIST, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public BeautifyResult beautifyWord(String word, String fontName) throws RemoteException {
                Parcel data = request();
                // The word goes before the font name, matching the two readString calls in
                // onTransact.
                data.writeString(word);
                data.writeString(fontName);
                Parcel reply = call(TRANSACTION_BEAUTIFY_WORD, data);
                try {
                    return reply.readInt() != 0 ? BeautifyResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
