package com.vivo.favorite.favoritesdk.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.RemoteException;

import com.vivo.favorite.services.IFavoriteGrabFavoriteCallback;
import com.vivo.favorite.services.IFavoriteGrabFavoriteCallback2;
import com.vivo.favorite.services.IFavoriteRemoteCallback;
import com.vivo.favorite.services.IFavoriteRemoteCallback2;
import com.vivo.favorite.services.IFavoriteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKImplementTest {

    @Test
    public void aSaveTheOlderServiceRefusesIsReportedAsAFailure() {
        Application app = RuntimeEnvironment.getApplication();
        IFavoriteServer.Stub server = new IFavoriteServer.Stub() {
            public void saveFavorite(String f, IFavoriteRemoteCallback callback, int timeout) throws RemoteException {
                callback.onFavoriteRemoteAction(false);
            }
            public void saveFavorite2(String f, IFavoriteRemoteCallback2 c, int t) { }
            public void deleteFavorite(String f, IFavoriteRemoteCallback2 c, int t) { }
            public void grabFavorite(IFavoriteGrabFavoriteCallback c, boolean s, int t) { }
            public void grabFavorite2(IFavoriteGrabFavoriteCallback2 c) { }
            public void cancelGrabFavorite(IFavoriteGrabFavoriteCallback c) { }
            public void cancelGrabFavorite2(IFavoriteGrabFavoriteCallback2 c) { }
            public void startScrollShotSaveFavorite() { }
            public boolean isFavoriteClosed() { return false; }
            public boolean isFavoriteExists(String url) { return false; }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.vivo.favorite", "FavoriteService"), server);
        SDKImplement sdk = new SDKImplement();
        sdk.init(app);
        sdk.connect();
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> results = new ArrayList<>();
        sdk.addFavorite("title", "https://example.com", null, results::add);
        sdk.addFavorite("{}", results::add);
        assertEquals(List.of(-1, -1), results);
    }
}
