/*
 * Checks the wallpaper page's add and remove favourite actions against a fake favourites service.
 * setUp installs a package carrying SDK version 2 meta-data and routes binds for the control
 * intent to an in-test stub. The stub records the last saved JSON and keeps a set of saved URLs.
 * Each test builds the activity with a page URL and idles the looper so the connection is
 * delivered. It then opens the title bar's menu through the helpers and taps an entry by its
 * label. tearDown clears the SDK's static instance, so the next test binds to its own stub.
 */
package com.android.notes.jovifavorite.hotwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.notes.R;
import com.vivo.favorite.favoritesdk.FavoriteSDK;
import com.vivo.favorite.services.IFavoriteGrabFavoriteCallback;
import com.vivo.favorite.services.IFavoriteGrabFavoriteCallback2;
import com.vivo.favorite.services.IFavoriteRemoteCallback;
import com.vivo.favorite.services.IFavoriteRemoteCallback2;
import com.vivo.favorite.services.IFavoriteServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A hot wallpaper's page adds itself to the favourites app and removes itself again, through the
 * favourites SDK bound to the favourites service.
 */
@RunWith(RobolectricTestRunner.class)
public class HotWallPaperActivityTest {
    /**
     * The URL passed as the "url" extra; the stub stores it and looks it up by this exact string.
     */
    private static final String PAGE = "http://wallpaper.example/1";
    /**
     * URLs currently favourited. saveFavorite2 and deleteFavorite change the set, and
     * isFavoriteExists reads it.
     */
    private final Set<String> favourites = new HashSet<>();
    /**
     * Raw JSON of the last save through either save method, which the tests read to check its
     * fields.
     */
    private String saved;

    /** The favourites app's service: it keeps the pages' addresses. */
    private final IFavoriteServer.Stub service = new IFavoriteServer.Stub() {
        // Takes the url field from a favourite's JSON. If the field is missing, the whole string
        // is used. Malformed JSON becomes a RemoteException, the way a binder call reports
        // failure.
        private String url(String json) throws RemoteException {
            try {
                return new JSONObject(json).optString("url", json);
            } catch (org.json.JSONException e) {
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public void saveFavorite(String favorite, IFavoriteRemoteCallback callback, int timeout) {
            // This save path only records the JSON. It never calls back and never touches the set,
            // so only saveFavorite2 makes isFavoriteExists return true.
            saved = favorite;
        }

        @Override
        public void saveFavorite2(String favorite, IFavoriteRemoteCallback2 callback, int timeout) throws RemoteException {
            saved = favorite;
            favourites.add(url(favorite));
            // Answers with code 0 right away, inside the same call, after the set has changed.
            callback.onFavoriteRemoteAction(0);
        }

        @Override
        public void deleteFavorite(String favorite, IFavoriteRemoteCallback2 callback, int timeout) throws RemoteException {
            favourites.remove(url(favorite));
            callback.onFavoriteRemoteAction(0);
        }

        // The grab and scroll-shot calls do nothing and never call back.
        @Override
        public void grabFavorite(IFavoriteGrabFavoriteCallback callback, boolean scrollShot, int timeout) {
        }

        @Override
        public void grabFavorite2(IFavoriteGrabFavoriteCallback2 callback) {
        }

        @Override
        public void cancelGrabFavorite(IFavoriteGrabFavoriteCallback callback) {
        }

        @Override
        public void cancelGrabFavorite2(IFavoriteGrabFavoriteCallback2 callback) {
        }

        @Override
        public void startScrollShotSaveFavorite() {
        }

        @Override
        public boolean isFavoriteClosed() {
            return false;
        }

        @Override
        public boolean isFavoriteExists(String url) {
            // Looked up by the exact string url() stored, so a page that asks before any save gets
            // false.
            return favourites.contains(url);
        }
    };

    @Before
    public void setUp() {
        PackageInfo favoritesApp = new PackageInfo();
        favoritesApp.packageName = "com.vivo.favorite";
        favoritesApp.applicationInfo = new ApplicationInfo();
        favoritesApp.applicationInfo.packageName = "com.vivo.favorite";
        favoritesApp.applicationInfo.metaData = new Bundle();
        // This meta-data entry is what the older-app test leaves out; here it carries the value 2.
        favoritesApp.applicationInfo.metaData.putInt("vivo.favorite.support.sdk.version", 2);
        // Installed so package lookups for the favourites app succeed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(favoritesApp);
        // Any bindService call with this action and package connects to the stub above;
        // getBoundServiceConnections later counts these bindings.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("vivo.favorite.control").setPackage("com.vivo.favorite"),
                new ComponentName("com.vivo.favorite", "com.vivo.favorite.FavoriteService"), service);
    }

    /** The favourites SDK is a singleton bound to one test's service: each test binds its own. */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(FavoriteSDK.class, "mImplement", null);
    }

    private static void collect(View view, List<ImageView> icons) {
        // Collects visible ImageViews that have click listeners, depth first and in child order. A
        // matching view is added without searching further, and any other ViewGroup is searched.
        if (view instanceof ImageView && view.hasOnClickListeners() && view.getVisibility() == View.VISIBLE) {
            icons.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), icons);
            }
        }
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the page's menu and taps the entry with the label; returns the labels offered. */
    private static List<String> menu(HotWallPaperActivity page, int label) {
        List<ImageView> icons = new ArrayList<>();
        collect(page.findViewById(R.id.hot_wallpaper_title), icons);
        // Taps the last clickable icon in the title bar as the menu button; the helper depends on
        // that button coming last in child order.
        icons.get(icons.size() - 1).performClick();
        // The menu opens as a dialog, and its options are taken from the first ListView found in
        // the dialog's window.
        ListView options = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < options.getCount(); i++) {
            // Items are cast to String; an item of any other type throws ClassCastException here.
            labels.add((String) options.getItemAtPosition(i));
        }
        // If the label is not offered, nothing is tapped, and the caller still gets the offered
        // labels to check.
        int chosen = labels.indexOf(page.getString(label));
        if (chosen >= 0) {
            // performItemClick is called with a null view, and the position also serves as the id.
            options.performItemClick(null, chosen, chosen);
        }
        // Runs the work the tap posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return labels;
    }

    @Test
    public void thePageIsAddedToAndRemovedFromTheFavourites() {
        HotWallPaperActivity page = Robolectric.buildActivity(HotWallPaperActivity.class,
                new Intent().putExtra("url", PAGE)).setup().get();
        // Idles so queued start-up work, such as delivering the service connection, runs before
        // the menu is used.
        shadowOf(Looper.getMainLooper()).idle();

        // After the add, the stub's set holds the page URL taken from saveFavorite2's JSON.
        menu(page, R.string.add_to_jovi_favorite);
        assertTrue(favourites.contains(PAGE));

        // The second menu must offer Remove now that the page is a favourite; tapping it empties
        // the set.
        List<String> offered = menu(page, R.string.remove_from_jovi_favorite);
        assertTrue(offered.contains(page.getString(R.string.remove_from_jovi_favorite)));
        assertEquals(0, favourites.size());
    }

    /** The favourite carries the time it was added, as a date the favourites app can show. */
    @Test
    public void theFavouriteIsDatedWhenItIsAdded() throws Exception {
        HotWallPaperActivity page = Robolectric.buildActivity(HotWallPaperActivity.class,
                new Intent().putExtra("url", PAGE)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Taken before the add, so the stored time must lie between this moment and the moment
        // after the save.
        long before = System.currentTimeMillis();

        menu(page, R.string.add_to_jovi_favorite);

        // createTimeDes is read as a long and must fall inside that window of
        // System.currentTimeMillis values.
        long added = new JSONObject(saved).getLong("createTimeDes");
        assertTrue(added + " before " + before, added >= before && added <= System.currentTimeMillis());
    }

    /** An older favourites app, whose manifest has no meta-data, still takes the page. */
    @Test
    public void anOlderFavouritesAppTakesThePage() throws Exception {
        // Installed under the same package name with no meta-data at all, so no SDK version can be
        // read from it.
        PackageInfo olderApp = new PackageInfo();
        olderApp.packageName = "com.vivo.favorite";
        olderApp.applicationInfo = new ApplicationInfo();
        olderApp.applicationInfo.packageName = "com.vivo.favorite";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(olderApp);
        HotWallPaperActivity page = Robolectric.buildActivity(HotWallPaperActivity.class,
                new Intent().putExtra("url", PAGE)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        menu(page, R.string.add_to_jovi_favorite);

        // saved is set by either save method, so this checks the JSON's url field whichever path
        // the SDK took.
        assertEquals(PAGE, new JSONObject(saved).getString("url"));
    }

    /** A page that was left and comes back is bound to the favourites app again. */
    @Test
    public void aPageThatComesBackIsBoundAgain() {
        ActivityController<HotWallPaperActivity> page = Robolectric.buildActivity(HotWallPaperActivity.class,
                new Intent().putExtra("url", PAGE)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Pausing and resuming may unbind and bind again; afterwards exactly one connection must
        // be bound, not none and not a duplicate.
        page.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
