package com.vivo.favorite.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the favourites app's callback of a save or delete (a result code, 0 for success). Its Stub is a local binder: asInterface hands back the
 * object behind a binder of this process (the favourites app is not on this device, so there is no
 * cross-process proxy).
 */
public interface IFavoriteRemoteCallback2 extends IInterface {
    void onFavoriteRemoteAction(int result) throws RemoteException;

    abstract class Stub extends Binder implements IFavoriteRemoteCallback2 {
        private static final String DESCRIPTOR = "com.vivo.favorite.services.IFavoriteRemoteCallback2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFavoriteRemoteCallback2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFavoriteRemoteCallback2 ? (IFavoriteRemoteCallback2) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
