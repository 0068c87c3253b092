package com.vivo.favorite.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the favourites app's callback of a save on its older service (saved or not). Its Stub is a local binder: asInterface hands back the
 * object behind a binder of this process (the favourites app is not on this device, so there is no
 * cross-process proxy).
 */
public interface IFavoriteRemoteCallback extends IInterface {
    void onFavoriteRemoteAction(boolean success) throws RemoteException;

    abstract class Stub extends Binder implements IFavoriteRemoteCallback {
        private static final String DESCRIPTOR = "com.vivo.favorite.services.IFavoriteRemoteCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFavoriteRemoteCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFavoriteRemoteCallback ? (IFavoriteRemoteCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
