/*
 * Defines a binder service with two calls: exporting a note given as a string, and registering a
 * DownloadCallback. asInterface() returns the local object for a same-process binder and otherwise
 * a proxy. The proxy sends exportNote() as transaction 1 and registerCallback() as transaction 2,
 * each preceded by the descriptor token, and onTransact() on the stub dispatches on the same
 * codes. The callback crosses as a binder and is rebuilt on the serving side with
 * DownloadCallbackStub.asInterface(), so that side receives a DownloadCallback, a proxy when it
 * came from another process.
 */
package com.vivo.multiscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ExportNoteService extends IInterface {
    void exportNote(String note) throws RemoteException;

    void registerCallback(DownloadCallback downloadCallback) throws RemoteException;

    public static abstract class ExportNoteStub extends Binder implements ExportNoteService {

        private static class ExportNoteProxy implements ExportNoteService {
            /**
             * Fallback used by both proxy methods when transact() returns false.
             */
            public static ExportNoteService defaultImpl;
            private IBinder remote;

            ExportNoteProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.vivo.multiscreen.ExportNoteService
            public void exportNote(String note) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.easyshare.multiscreen.IExportNoteService");
                    // The note string follows the token, and onTransact() reads them in that same
                    // order.
                    data.writeString(note);
                    if (!this.remote.transact(1, data, reply, 0) && ExportNoteStub.getDefaultImpl() != null) {
                        ExportNoteStub.getDefaultImpl().exportNote(note);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.vivo.multiscreen.ExportNoteService
            public void registerCallback(DownloadCallback downloadCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.easyshare.multiscreen.IExportNoteService");
                    // A null callback is sent as a null binder, and the serving side's
                    // asInterface() turns it back into null.
                    data.writeStrongBinder(downloadCallback != null ? downloadCallback.asBinder() : null);
                    if (!this.remote.transact(2, data, reply, 0) && ExportNoteStub.getDefaultImpl() != null) {
                        ExportNoteStub.getDefaultImpl().registerCallback(downloadCallback);
                        return;
                    }
                    // Rethrows an exception recorded in the reply by the serving side.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static ExportNoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.vivo.easyshare.multiscreen.IExportNoteService");
            return (local == null || !(local instanceof ExportNoteService)) ? new ExportNoteProxy(binder) : (ExportNoteService) local;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 and 2 must match the ones the proxy passes to transact(), and each branch
            // checks the token before reading arguments.
            if (code == 1) {
                data.enforceInterface("com.vivo.easyshare.multiscreen.IExportNoteService");
                exportNote(data.readString());
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.vivo.easyshare.multiscreen.IExportNoteService");
                registerCallback(DownloadCallback.DownloadCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.vivo.easyshare.multiscreen.IExportNoteService");
                return true;
            }
        }

        public static ExportNoteService getDefaultImpl() {
            return ExportNoteProxy.defaultImpl;
        }
    }
}
