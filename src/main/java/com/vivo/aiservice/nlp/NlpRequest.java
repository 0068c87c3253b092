/*
 * Binder interface for sending text and Bundle requests to a remote service and registering
 * NlpResponse callbacks with it. NlpRequestStub is the service-side base. asInterface returns a
 * same-process implementation, or wraps a remote binder in NlpRequestProxy, which marshals each
 * call into a Parcel under a fixed transaction code. onTransact unmarshals it in the same field
 * order and calls the abstract methods. execute, registerCallback and unregisterCallback are
 * one-way and return without waiting; query, request and requestList block for a reply that begins
 * with an exception header.
 */
package com.vivo.aiservice.nlp;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface NlpRequest extends IInterface {
    static abstract class NlpRequestStub extends Binder implements NlpRequest {
        /**
         * Written by the proxy with writeInterfaceToken and checked by enforceInterface in
         * onTransact, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.vivo.aiservice.nlp.INLPRequestNew";

        private static class NlpRequestProxy implements NlpRequest {
            /**
             * Binder of the remote service; every proxy call is transacted on it.
             */
            private IBinder remote;

            NlpRequestProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void execute(Bundle bundle, NlpResponse nlpResponse, int serial) throws RemoteException {
                // Code 5, one-way with no reply parcel. A 1 or 0 before the Bundle tells the
                // receiver whether to unmarshal one, followed by the callback binder and the
                // serial.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NlpRequestStub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(nlpResponse != null ? nlpResponse.asBinder() : null);
                    data.writeInt(serial);
                    this.remote.transact(5, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public Bundle query(Bundle bundle) throws RemoteException {
                Parcel replyParcel;
                Parcel dataParcel;
                Bundle result;
                // Code 4, synchronous. readException rethrows a failure reported by the remote
                // before any result is read, and a 0 flag in the reply yields a null Bundle.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NlpRequestStub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                        replyParcel = reply;
                        dataParcel = data;
                    } else {
                        data.writeInt(0);
                        replyParcel = reply;
                        dataParcel = data;
                    }
                    this.remote.transact(4, dataParcel, replyParcel, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(NlpResponse nlpResponse) throws RemoteException {
                // Code 1, one-way; a null callback is sent as a null binder.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NlpRequestStub.DESCRIPTOR);
                    IBinder iBinder = null;
                    if (nlpResponse != null) {
                        iBinder = nlpResponse.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int request(String text, String option, NlpResponse nlpResponse, int serial) throws RemoteException {
                // Code 3, synchronous; returns the int the service writes after the exception
                // header.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NlpRequestStub.DESCRIPTOR);
                    data.writeString(text);
                    data.writeString(option);
                    IBinder iBinder = null;
                    if (nlpResponse != null) {
                        iBinder = nlpResponse.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    data.writeInt(serial);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int requestList(String str, String str2, String str3, String str4, String str5, String str6, List<String> list) throws RemoteException {
                // Code 6. Sends the six strings, then reads the int result and fills list with the
                // strings the service writes back; list itself is not sent.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NlpRequestStub.DESCRIPTOR);
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    data.writeString(str4);
                    data.writeString(str5);
                    data.writeString(str6);
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readStringList(list);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(NlpResponse nlpResponse) throws RemoteException {
                // Code 2, one-way; the callback travels as a binder just as in registerCallback.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NlpRequestStub.DESCRIPTOR);
                    IBinder iBinder = null;
                    if (nlpResponse != null) {
                        iBinder = nlpResponse.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Returns the same-process implementation when one is registered under DESCRIPTOR, which
         * avoids parceling; otherwise wraps the binder in a proxy. Null in gives null out.
         */
        public static NlpRequest asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof NlpRequest)) {
                return new NlpRequestProxy(iBinder);
            }
            return (NlpRequest) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For INTERFACE_TRANSACTION the reply carries the descriptor so a
            // caller can check which interface this binder implements.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Each case reads the arguments in exactly the order the proxy wrote them; any
                // mismatch would misread every later field.
                switch (code) {
                    case 1:
                        data.enforceInterface(DESCRIPTOR);
                        registerCallback(NlpResponse.NlpResponseStub.asInterface(data.readStrongBinder()));
                        return true;
                    case 2:
                        data.enforceInterface(DESCRIPTOR);
                        unregisterCallback(NlpResponse.NlpResponseStub.asInterface(data.readStrongBinder()));
                        return true;
                    case 3:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the reads match the proxy's
                        // order: text, option, callback, serial.
                        int request = request(data.readString(), data.readString(), NlpResponse.NlpResponseStub.asInterface(data.readStrongBinder()), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(request);
                        return true;
                    case 4:
                        data.enforceInterface(DESCRIPTOR);
                        // The leading int says whether a Bundle follows.
                        Bundle query = query(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (query != null) {
                            reply.writeInt(1);
                            // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return
                            // value.
                            query.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 5:
                        data.enforceInterface(DESCRIPTOR);
                        // Reads the Bundle flag, the optional Bundle, then the callback and
                        // serial; nothing is written back because the call is one-way.
                        execute(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null, NlpResponse.NlpResponseStub.asInterface(data.readStrongBinder()), data.readInt());
                        return true;
                    case 6:
                        data.enforceInterface(DESCRIPTOR);
                        String readString = data.readString();
                        String readString2 = data.readString();
                        String readString3 = data.readString();
                        String readString4 = data.readString();
                        String readString5 = data.readString();
                        String readString6 = data.readString();
                        // The list starts empty and is written after the result int, matching the
                        // proxy's readInt then readStringList.
                        ArrayList<String> arrayList = new ArrayList<>();
                        int requestList = requestList(readString, readString2, readString3, readString4, readString5, readString6, arrayList);
                        reply.writeNoException();
                        reply.writeInt(requestList);
                        reply.writeStringList(arrayList);
                        return true;
                    default:
                        // Binder's default handling deals with the system codes and returns false
                        // for others.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }

    void execute(Bundle bundle, NlpResponse nlpResponse, int serial) throws RemoteException;

    Bundle query(Bundle bundle) throws RemoteException;

    void registerCallback(NlpResponse nlpResponse) throws RemoteException;

    int request(String text, String option, NlpResponse nlpResponse, int serial) throws RemoteException;

    int requestList(String str, String str2, String str3, String str4, String str5, String str6, List<String> list) throws RemoteException;

    void unregisterCallback(NlpResponse nlpResponse) throws RemoteException;
}
