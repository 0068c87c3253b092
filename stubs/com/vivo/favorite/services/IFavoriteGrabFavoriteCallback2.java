package com.vivo.favorite.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the favourites app's callback of a quick favourite of the screen (a result code and the favourite as JSON). Its Stub is a local binder: asInterface hands back the
 * object behind a binder of this process (the favourites app is not on this device, so there is no
 * cross-process proxy).
 */
public interface IFavoriteGrabFavoriteCallback2 extends IInterface {
    void onGrabFavoriteAction(int code, String info) throws RemoteException;

    abstract class Stub extends Binder implements IFavoriteGrabFavoriteCallback2 {
        private static final String DESCRIPTOR = "com.vivo.favorite.services.IFavoriteGrabFavoriteCallback2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFavoriteGrabFavoriteCallback2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFavoriteGrabFavoriteCallback2 ? (IFavoriteGrabFavoriteCallback2) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
