/*
 * Defines a one-method binder interface that answers whether a guide is enabled, with a stub for
 * the serving side and a proxy for callers. asInterface() hands callers either the local object or
 * a proxy. The proxy writes the descriptor token, sends transaction code 1, and reads back an
 * exception status and an int; onTransact() on the stub checks the same token, calls
 * isGuideEnabled(), and writes the status and the int. The write order on one side must match the
 * read order on the other.
 */
package com.vivo.dragcopy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DragCopyGuideService extends IInterface {
    boolean isGuideEnabled() throws RemoteException;

    public static abstract class DragCopyGuideStub extends Binder implements DragCopyGuideService {

        private static class DragCopyGuideProxy implements DragCopyGuideService {
            private IBinder remote;

            /**
             * Fallback returned by getDefaultImpl(); consulted only when transact() reports the
             * call was not handled.
             */
            public static DragCopyGuideService defaultImpl;

            DragCopyGuideProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isGuideEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.easyshare.drag.IDragAndCopyGuideService");
                    // Fall back to the default implementation when the remote side does not handle the call
                    if (!remote.transact(1, data, reply, 0)) {
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().isGuideEnabled();
                        }
                    }
                    // readException() rethrows any exception the serving side recorded before the
                    // result, so the int is read only on success.
                    reply.readException();
                    int result = reply.readInt();
                    // The boolean travels as an int: the stub writes 1 or 0, and any non-zero
                    // value reads as true.
                    return result != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static DragCopyGuideService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface() returns an object registered under this descriptor in the same
            // process, which avoids parceling; otherwise calls go through a proxy.
            IInterface iInterface = binder.queryLocalInterface("com.vivo.easyshare.drag.IDragAndCopyGuideService");
            if (iInterface != null && iInterface instanceof DragCopyGuideService) {
                return (DragCopyGuideService) iInterface;
            }
            return new DragCopyGuideProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // INTERFACE_TRANSACTION is answered with the descriptor; any other unknown code
                // goes to Binder's default handling.
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.vivo.easyshare.drag.IDragAndCopyGuideService");
                return true;
            }
            data.enforceInterface("com.vivo.easyshare.drag.IDragAndCopyGuideService");
            boolean result = isGuideEnabled();
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        public static DragCopyGuideService getDefaultImpl() {
            return DragCopyGuideProxy.defaultImpl;
        }
    }
}
