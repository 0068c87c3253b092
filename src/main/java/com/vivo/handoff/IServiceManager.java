/*
 * Binder interface of the hand-off service as an app calls it: init and exit for an app id,
 * sending a message, requesting or ending a hand-off to a device, reading the online device list,
 * and passing three callback objects to the service. Stub.onTransact decodes each of nine
 * transaction codes, calls the abstract method and writes its result; Proxy does the reverse for
 * each call and blocks for the reply. Int-returning calls carry their status after the
 * no-exception marker, getOnlineDeviceList carries a string, and the three setters send a binder
 * and get no value back.
 */
package com.vivo.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.vivo.handoff.service.aidl.HandoffMsg;

/**
 * The hand-off system service. Calls return a status (0 or more success, below 0 failure).
 */
public interface IServiceManager extends IInterface {
    int initApp(String appId, String appJson) throws RemoteException;

    int exitApp(String appId) throws RemoteException;

    int sendMsg(String appId, int type, String json, HandoffMsg msg) throws RemoteException;

    int requestAppHandoff(String appId, String deviceId) throws RemoteException;

    int disconnectHandoff(String appId) throws RemoteException;

    String getOnlineDeviceList() throws RemoteException;

    void setMsgCallback(String appId, IMsgCallback callback) throws RemoteException;

    void setAppConnectedCallback(String appId, IAppConnectedCallback callback) throws RemoteException;

    void setOnlineCallback(String appId, IOnlineCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IServiceManager {
        /**
         * Descriptor text shared by Stub and Proxy; a mismatch makes enforceInterface reject every
         * call.
         */
        private static final String DESCRIPTOR = "com.vivo.handoff.IServiceManager";
        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 8 in method order; Stub and every Proxy
         * must agree on them, so a new method needs a new code after the last one rather than
         * shifting the existing ones.
         */
        static final int TRANSACTION_initApp_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_exitApp_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendMsg_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_requestAppHandoff_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_disconnectHandoff_4 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getOnlineDeviceList_5 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setMsgCallback_6 = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setAppConnectedCallback_7 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setOnlineCallback_8 = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local implementation when the binder belongs to this process,
         * and otherwise a Proxy that sends every call across Binder.
         */
        public static IServiceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IServiceManager) {
                return (IServiceManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the descriptor query before the switch, so this request needs no interface
            // token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_initApp_0: {
                    // Each case checks the token, then reads arguments in exactly the order the
                    // matching Proxy method wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    String _appId = data.readString();
                    String _appJson = data.readString();
                    int _result = initApp(_appId, _appJson);
                    // The no-exception marker comes before the result so the Proxy's readException
                    // can run before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_exitApp_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _appId = data.readString();
                    int _result = exitApp(_appId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_sendMsg_2: {
                    data.enforceInterface(DESCRIPTOR);
                    String _appId = data.readString();
                    int _type = data.readInt();
                    String _json = data.readString();
                    // A flag int, then an optional HandoffMsg: 0 gives null, non-zero parses the
                    // message through its CREATOR.
                    HandoffMsg _msg = (data.readInt() != 0 ? HandoffMsg.CREATOR.createFromParcel(data) : null);
                    int _result = sendMsg(_appId, _type, _json, _msg);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_requestAppHandoff_3: {
                    data.enforceInterface(DESCRIPTOR);
                    String _appId = data.readString();
                    String _deviceId = data.readString();
                    int _result = requestAppHandoff(_appId, _deviceId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_disconnectHandoff_4: {
                    data.enforceInterface(DESCRIPTOR);
                    String _appId = data.readString();
                    int _result = disconnectHandoff(_appId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getOnlineDeviceList_5: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments are read; only the token is checked before the list text is
                    // produced.
                    String _result = getOnlineDeviceList();
                    reply.writeNoException();
                    // writeString accepts null, so a null list reaches the Proxy as null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setMsgCallback_6: {
                    data.enforceInterface(DESCRIPTOR);
                    String _appId = data.readString();
                    // readStrongBinder gives the caller's binder; asInterface turns it into a
                    // local object or a proxy, and a null binder becomes a null callback.
                    IMsgCallback _callback = IMsgCallback.Stub.asInterface(data.readStrongBinder());
                    setMsgCallback(_appId, _callback);
                    // Void setters write only the no-exception marker, so their Proxy side reads
                    // nothing after readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAppConnectedCallback_7: {
                    data.enforceInterface(DESCRIPTOR);
                    String _appId = data.readString();
                    IAppConnectedCallback _callback = IAppConnectedCallback.Stub.asInterface(data.readStrongBinder());
                    setAppConnectedCallback(_appId, _callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOnlineCallback_8: {
                    data.enforceInterface(DESCRIPTOR);
                    String _appId = data.readString();
                    IOnlineCallback _callback = IOnlineCallback.Stub.asInterface(data.readStrongBinder());
                    setOnlineCallback(_appId, _callback);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside the nine go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IServiceManager {
            /**
             * Remote binder of the service; every Proxy method sends one transaction through it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int initApp(String appId, String appJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(appJson);
                    // Flags 0 makes this a synchronous call: this thread waits until the service
                    // has run initApp and filled the reply.
                    mRemote.transact(Stub.TRANSACTION_initApp_0, data, reply, 0);
                    reply.readException();
                    // Read only after readException succeeds; the status follows the no-exception
                    // marker written by onTransact.
                    return reply.readInt();
                } finally {
                    // Both Parcels come from a pool and are handed back here on every path,
                    // including exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int exitApp(String appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // Blocks like every Proxy call here; a dead service surfaces as a
                    // RemoteException from transact.
                    mRemote.transact(Stub.TRANSACTION_exitApp_1, data, reply, 0);
                    reply.readException();
                    // Same layout as initApp: one int status after the exception marker.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int sendMsg(String appId, int type, String json, HandoffMsg msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeInt(type);
                    data.writeString(json);
                    // A null msg becomes a single 0, otherwise 1 and then the message, so
                    // sendMsg(id, 2, json, null) writes the token, id, 2, json and 0.
                    if (msg != null) { data.writeInt(1); msg.writeToParcel(data, 0); } else { data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_sendMsg_2, data, reply, 0);
                    reply.readException();
                    // The status comes back as an int in the same way as for initApp.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int requestAppHandoff(String appId, String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // Two strings, app id then device id, in the order onTransact reads them.
                    data.writeString(deviceId);
                    mRemote.transact(Stub.TRANSACTION_requestAppHandoff_3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int disconnectHandoff(String appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    mRemote.transact(Stub.TRANSACTION_disconnectHandoff_4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getOnlineDeviceList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written; this request carries no arguments.
                    mRemote.transact(Stub.TRANSACTION_getOnlineDeviceList_5, data, reply, 0);
                    reply.readException();
                    // The device list comes back as one string, null when the service wrote null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMsgCallback(String appId, IMsgCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // A null callback writes a null binder, which onTransact's asInterface turns
                    // back into null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setMsgCallback_6, data, reply, 0);
                    // Nothing follows the exception marker for these void calls.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAppConnectedCallback(String appId, IAppConnectedCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // Sends the callback's binder, which for a local Stub is the Stub itself, so
                    // the service can call back into this process.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setAppConnectedCallback_7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setOnlineCallback(String appId, IOnlineCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // Same layout as the other setters: token, app id, then a binder or null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setOnlineCallback_8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    // Released last, after reply, on success and failure alike.
                    data.recycle();
                }
            }
        }
    }
}
