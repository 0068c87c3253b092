package com.vivo.favorite.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the favourites app's favourites service (bound by action vivo.favorite.control): saves, deletes and looks up favourites given as JSON. Its Stub is a local binder: asInterface hands back the
 * object behind a binder of this process (the favourites app is not on this device, so there is no
 * cross-process proxy).
 */
public interface IFavoriteServer extends IInterface {
    void saveFavorite(String favorite, IFavoriteRemoteCallback callback, int timeout) throws RemoteException;

    void saveFavorite2(String favorite, IFavoriteRemoteCallback2 callback, int timeout) throws RemoteException;

    void deleteFavorite(String favorite, IFavoriteRemoteCallback2 callback, int timeout) throws RemoteException;

    void grabFavorite(IFavoriteGrabFavoriteCallback callback, boolean scrollShot, int timeout) throws RemoteException;

    void grabFavorite2(IFavoriteGrabFavoriteCallback2 callback) throws RemoteException;

    void cancelGrabFavorite(IFavoriteGrabFavoriteCallback callback) throws RemoteException;

    void cancelGrabFavorite2(IFavoriteGrabFavoriteCallback2 callback) throws RemoteException;

    void startScrollShotSaveFavorite() throws RemoteException;

    boolean isFavoriteClosed() throws RemoteException;

    boolean isFavoriteExists(String url) throws RemoteException;

    abstract class Stub extends Binder implements IFavoriteServer {
        private static final String DESCRIPTOR = "com.vivo.favorite.services.IFavoriteServer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFavoriteServer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFavoriteServer ? (IFavoriteServer) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
