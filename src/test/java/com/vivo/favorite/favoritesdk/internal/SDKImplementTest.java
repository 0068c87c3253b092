/*
 * Binds SDKImplement under Robolectric to a hand-written IFavoriteServer stub registered for the
 * favorite component. The stub answers saveFavorite with false, answers grabFavorite with false
 * and null values, and does nothing for its other methods. Before each test, init and connect run
 * and the main looper is idled so the bind completes. The tests check the result codes the SDK
 * turns these answers into: -1 for both addFavorite forms and -3 for grabFavorite, collected in
 * call order in results.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An older favorite service (no SDK version) that refuses every save and catches no URL. */
@RunWith(RobolectricTestRunner.class)
public class SDKImplementTest {
    private final SDKImplement sdk = new SDKImplement();
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void connect() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this stub to a bindService call that resolves to the given component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.vivo.favorite", "FavoriteService"), new IFavoriteServer.Stub() {
            public void saveFavorite(String f, IFavoriteRemoteCallback callback, int timeout) throws RemoteException {
                // The callback is invoked inside the call, and results is read right after
                // addFavorite without idling, so the code is expected to arrive synchronously.
                callback.onFavoriteRemoteAction(false);
            }
            public void grabFavorite(IFavoriteGrabFavoriteCallback callback, boolean s, int t) throws RemoteException {
                callback.onUrlCatcherFinished(false, null, null);
            }
            public void saveFavorite2(String f, IFavoriteRemoteCallback2 c, int t) { }
            public void deleteFavorite(String f, IFavoriteRemoteCallback2 c, int t) { }
            public void grabFavorite2(IFavoriteGrabFavoriteCallback2 c) { }
            public void cancelGrabFavorite(IFavoriteGrabFavoriteCallback c) { }
            public void cancelGrabFavorite2(IFavoriteGrabFavoriteCallback2 c) { }
            public void startScrollShotSaveFavorite() { }
            public boolean isFavoriteClosed() { return false; }
            public boolean isFavoriteExists(String url) { return false; }
        });
        sdk.init(app);
        sdk.connect();
        // Idling delivers the service connection, so the SDK holds the stub before any test calls
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSaveTheOlderServiceRefusesIsReportedAsAFailure() {
        sdk.addFavorite("title", "https://example.com", null, results::add);
        sdk.addFavorite("{}", results::add);
        // Both addFavorite forms must report -1, giving two entries in call order.
        assertEquals(List.of(-1, -1), results);
    }

    @Test
    public void aUrlTheOlderServiceCouldNotCatchIsReportedAsNotCaught() {
        sdk.grabFavorite((code, favorite) -> results.add(code));
        // A grab the service finishes with false must come back as the single code -3.
        assertEquals(List.of(-3), results);
    }
}
