package com.vivo.favorite.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the favourites app's callback of a quick favourite of the screen on its older service. Its Stub is a local binder: asInterface hands back the
 * object behind a binder of this process (the favourites app is not on this device, so there is no
 * cross-process proxy).
 */
public interface IFavoriteGrabFavoriteCallback extends IInterface {
    void onUrlCatcherFinished(boolean success, String url, String title) throws RemoteException;

    void onFavoriteSuccess(String resultInfo) throws RemoteException;

    void onFavoriteFail() throws RemoteException;

    abstract class Stub extends Binder implements IFavoriteGrabFavoriteCallback {
        private static final String DESCRIPTOR = "com.vivo.favorite.services.IFavoriteGrabFavoriteCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFavoriteGrabFavoriteCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFavoriteGrabFavoriteCallback ? (IFavoriteGrabFavoriteCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
