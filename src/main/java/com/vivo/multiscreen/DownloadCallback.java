/*
 * Defines a status callback over binder: a caller passes a boolean state, and the object on the
 * serving side receives it through onStateChanged(). The stub registers itself under the
 * descriptor in its constructor, so asInterface() on a binder from the same process returns the
 * stub directly, while a binder from another process is wrapped in a proxy that parcels the call
 * as transaction 1. The boolean is sent as an int, and the reply carries only an exception status.
 */
package com.vivo.multiscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadCallback extends IInterface {
    void onStateChanged(boolean state) throws RemoteException;

    public static abstract class DownloadCallbackStub extends Binder implements DownloadCallback {

        private static class DownloadCallbackProxy implements DownloadCallback {
            /**
             * Fallback used only when transact() returns false.
             */
            public static DownloadCallback defaultImpl;
            private IBinder remote;

            DownloadCallbackProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.vivo.multiscreen.DownloadCallback
            public void onStateChanged(boolean state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.easyshare.multiscreen.IDownloadCallback");
                    data.writeInt(state ? 1 : 0);
                    // When the call is not handled and a default implementation exists, that
                    // implementation receives the state instead; the finally block still recycles
                    // both parcels.
                    if (!this.remote.transact(1, data, reply, 0) && DownloadCallbackStub.getDefaultImpl() != null) {
                        DownloadCallbackStub.getDefaultImpl().onStateChanged(state);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public DownloadCallbackStub() {
            // attachInterface() makes queryLocalInterface() return this stub for the matching
            // descriptor.
            attachInterface(this, "com.vivo.easyshare.multiscreen.IDownloadCallback");
        }

        public static DownloadCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.vivo.easyshare.multiscreen.IDownloadCallback");
            return (local == null || !(local instanceof DownloadCallback)) ? new DownloadCallbackProxy(binder) : (DownloadCallback) local;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.vivo.easyshare.multiscreen.IDownloadCallback");
                return true;
            }
            data.enforceInterface("com.vivo.easyshare.multiscreen.IDownloadCallback");
            // Any non-zero int decodes as true, matching the 1 or 0 written by the proxy.
            onStateChanged(data.readInt() != 0);
            reply.writeNoException();
            return true;
        }

        public static DownloadCallback getDefaultImpl() {
            return DownloadCallbackProxy.defaultImpl;
        }
    }
}
