package com.vivo.aiservice.nlp;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder contract for the request side. The stub dispatches on transaction codes 1 to 6, and the
 * proxy must write each argument in the same order the stub reads it.
 */
public interface NlpRequest extends IInterface {
    /**
     * Server-side base class. Subclasses implement the six calls, and onTransact routes incoming
     * parcels to them.
     */
    static abstract class NlpRequestStub extends Binder implements NlpRequest {
        /**
         * Both ends must use exactly this token, because enforceInterface rejects a parcel whose
         * token differs.
         */
        private static final String DESCRIPTOR = "com.vivo.aiservice.nlp.INLPRequestNew";

        /**
         * Client-side proxy, used when the binder lives in another process.
         */
        private static class NlpRequestProxy implements NlpRequest {
            private IBinder remote;

            NlpRequestProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void execute(Bundle bundle, NlpResponse nlpResponse, int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(NlpRequestStub.DESCRIPTOR);
                    // A leading 1 or 0 says whether a Bundle follows. The stub reads this int
                    // before unparceling, so null travels as a single 0.
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    obtain.writeStrongBinder(nlpResponse != null ? nlpResponse.asBinder() : null);
                    obtain.writeInt(i);
                    this.remote.transact(5, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public Bundle query(Bundle bundle) throws RemoteException {
                Parcel parcel;
                Parcel parcel2;
                Bundle bundle2;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(NlpRequestStub.DESCRIPTOR);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                        parcel = obtain2;
                        parcel2 = obtain;
                    } else {
                        obtain.writeInt(0);
                        parcel = obtain2;
                        parcel2 = obtain;
                    }
                    this.remote.transact(4, parcel2, parcel, 0);
                    // Rethrows an exception the remote side wrote into the reply. It has to be
                    // read before any result value.
                    obtain2.readException();
                    // The reply uses the same 1/0 prefix, so a null result from the service
                    // arrives here as null.
                    if (obtain2.readInt() != 0) {
                        bundle2 = Bundle.CREATOR.createFromParcel(obtain2);
                    } else {
                        bundle2 = null;
                    }
                    return bundle2;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void registerCallback(NlpResponse nlpResponse) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(NlpRequestStub.DESCRIPTOR);
                    IBinder iBinder = null;
                    if (nlpResponse != null) {
                        iBinder = nlpResponse.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    this.remote.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public int request(String str, String str2, NlpResponse nlpResponse, int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(NlpRequestStub.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    IBinder iBinder = null;
                    if (nlpResponse != null) {
                        iBinder = nlpResponse.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    obtain.writeInt(i);
                    this.remote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int requestList(String str, String str2, String str3, String str4, String str5, String str6, List<String> list) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(NlpRequestStub.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    obtain.writeString(str3);
                    obtain.writeString(str4);
                    obtain.writeString(str5);
                    obtain.writeString(str6);
                    this.remote.transact(6, obtain, obtain2, 0);
                    obtain2.readException();
                    int readInt = obtain2.readInt();
                    obtain2.readStringList(list);
                    return readInt;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void unregisterCallback(NlpResponse nlpResponse) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(NlpRequestStub.DESCRIPTOR);
                    IBinder iBinder = null;
                    if (nlpResponse != null) {
                        iBinder = nlpResponse.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    this.remote.transact(2, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }

        /**
         * Returns the local object directly when the binder belongs to this process, which skips
         * parceling. Otherwise it wraps the binder in a proxy. A null binder gives null.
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
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION. The reply carries the descriptor so a
            // caller can check which interface this binder implements.
            if (i != 1598968902) {
                switch (i) {
                    case 1:
                        parcel.enforceInterface(DESCRIPTOR);
                        registerCallback(NlpResponse.NlpResponseStub.asInterface(parcel.readStrongBinder()));
                        return true;
                    case 2:
                        parcel.enforceInterface(DESCRIPTOR);
                        unregisterCallback(NlpResponse.NlpResponseStub.asInterface(parcel.readStrongBinder()));
                        return true;
                    case 3:
                        parcel.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, which matches the proxy's write
                        // order: two strings, the callback binder, then the int.
                        int request = request(parcel.readString(), parcel.readString(), NlpResponse.NlpResponseStub.asInterface(parcel.readStrongBinder()), parcel.readInt());
                        parcel2.writeNoException();
                        parcel2.writeInt(request);
                        return true;
                    case 4:
                        parcel.enforceInterface(DESCRIPTOR);
                        Bundle query = query(parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
                        parcel2.writeNoException();
                        if (query != null) {
                            parcel2.writeInt(1);
                            // Flag 1 (PARCELABLE_WRITE_RETURN_VALUE) marks the Bundle as a return
                            // value.
                            query.writeToParcel(parcel2, 1);
                        } else {
                            parcel2.writeInt(0);
                        }
                        return true;
                    case 5:
                        parcel.enforceInterface(DESCRIPTOR);
                        execute(parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null, NlpResponse.NlpResponseStub.asInterface(parcel.readStrongBinder()), parcel.readInt());
                        return true;
                    case 6:
                        parcel.enforceInterface(DESCRIPTOR);
                        String readString = parcel.readString();
                        String readString2 = parcel.readString();
                        String readString3 = parcel.readString();
                        String readString4 = parcel.readString();
                        String readString5 = parcel.readString();
                        String readString6 = parcel.readString();
                        // A fresh list is handed to the implementation to fill. Its contents go
                        // after the int result, matching the order the proxy reads the reply.
                        ArrayList<String> arrayList = new ArrayList<>();
                        int requestList = requestList(readString, readString2, readString3, readString4, readString5, readString6, arrayList);
                        parcel2.writeNoException();
                        parcel2.writeInt(requestList);
                        parcel2.writeStringList(arrayList);
                        return true;
                    default:
                        // Unknown codes fall through to Binder's default handling.
                        return super.onTransact(i, parcel, parcel2, i2);
                }
            } else {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
        }
    }

    void execute(Bundle bundle, NlpResponse nlpResponse, int i) throws RemoteException;

    Bundle query(Bundle bundle) throws RemoteException;

    void registerCallback(NlpResponse nlpResponse) throws RemoteException;

    int request(String str, String str2, NlpResponse nlpResponse, int i) throws RemoteException;

    int requestList(String str, String str2, String str3, String str4, String str5, String str6, List<String> list) throws RemoteException;

    void unregisterCallback(NlpResponse nlpResponse) throws RemoteException;
}
