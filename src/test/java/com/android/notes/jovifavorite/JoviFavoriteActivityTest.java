/*
 * Opens the favourites page under Robolectric with two fakes behind it. One is a content provider
 * registered under the favourites app's export authority, which hands back a prepared export
 * object. The other is a MockWebServer whose address goes into a system property the wallpaper
 * loader reads. setUp also reports the active network as Wi-Fi. Each test sets the export and
 * enqueues one server response, builds the activity, then polls until the views show the expected
 * state, advancing both the main looper and real time.
 */
package com.android.notes.jovifavorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.jovifavorite.hotwallpaper.HotWallPaperActivity;
import com.android.notes.jovifavorite.hotwallpaper.HotWallPaperListItemView;
import com.android.notes.jovifavorite.hotwallpaper.HotWallPaperLoader;
import com.android.notes.widget.CenterItemViewPager;
import com.vivo.favorite.export.FavoriteBeanExport;
import com.vivo.favorite.export.NoteExport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The favourites page: the favourites app's summary (counts, reading time, latest favourite) and
 * the hot wallpapers from the wallpaper server; a wallpaper opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class JoviFavoriteActivityTest {
    /**
     * Started fresh in every setUp and shut down in tearDown; it serves its queued responses in
     * order.
     */
    private MockWebServer server;

    /** The favourites app's export provider, answering with the user's favourites. */
    public static class FavoritesApp extends ContentProvider {
        /**
         * Static, so a test can set the answer before the activity queries the provider. Its value
         * carries over between tests, so every test sets it.
         */
        static NoteExport export;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only the export method gets a payload; any other method gets an empty bundle, not
            // null.
            Bundle result = new Bundle();
            if (FavoriteManager.METHOD_NOTE_EXPORT.equals(method)) {
                result.putParcelable(FavoriteManager.KEY_NOTE_EXPORT, export);
            }
            return result;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started successfully.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The tests depend on call alone; this and the remaining methods just return null or
            // zero.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Points the loader at the mock server's host and port so requests stay local. tearDown
        // clears the property so it does not reach other test classes.
        System.setProperty(HotWallPaperLoader.HOST_PROPERTY, "http://" + server.getHostName() + ":" + server.getPort());
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the active network a Wi-Fi transport, so the page sees a Wi-Fi connection.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Registers the fake under the export authority, where the page's provider calls resolve.
        Robolectric.setupContentProvider(FavoritesApp.class, "com.vivo.favorite.export");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(HotWallPaperLoader.HOST_PROPERTY);
        server.shutdown();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds of 10 ms looper time plus a 10 ms sleep, about two seconds of
        // each. It stops early once done is true. On timeout it returns silently, and the
        // assertions that follow report the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void theFavouritesSummaryAndTheHotWallpapersShow() throws Exception {
        NoteExport export = new NoteExport();
        export.setFavTotalCount(12);
        export.setFavNewCount(3);
        export.setFavUseTime(5430);
        ArrayList<FavoriteBeanExport> recent = new ArrayList<>();
        // Two hours ago, so if that is still today the relative time should read "2 h ago".
        long read = System.currentTimeMillis() - 2 * 3600_000L;
        recent.add(new FavoriteBeanExport(7, "How to brew green tea", "Tea blog", read, 0, null));
        export.setRecentFavList(recent);
        FavoritesApp.export = export;
        // One response with stat 200 and two wallpapers; the pager is expected to end up with one
        // child per entry in resList, in order.
        server.enqueue(new MockResponse().setBody("{\"stat\":200,\"resList\":["
                + "{\"img_id\":\"1\",\"title\":\"Lake\",\"content\":\"A calm lake\",\"url_click\":\"http://wallpaper.example/1\"},"
                + "{\"img_id\":\"2\",\"title\":\"Dunes\",\"content\":\"Sand at dusk\",\"url_click\":\"http://wallpaper.example/2\"}]}"));

        JoviFavoriteActivity page = Robolectric.buildActivity(JoviFavoriteActivity.class).setup().get();
        TextView total = page.findViewById(R.id.jovi_favorite_total_num);
        CenterItemViewPager wallpapers = page.findViewById(R.id.hot_wallpaper_list);
        // Waits for both loads, the summary from the provider and the wallpaper list from the
        // server.
        idleUntil(() -> total.getText().toString().contains("12") && wallpapers.getChildCount() == 2);

        assertTrue(total.getText().toString(), total.getText().toString().contains("12"));
        assertTrue(((TextView) page.findViewById(R.id.jovi_favorite_new_num)).getText().toString().contains("3"));
        String reading = ((TextView) page.findViewById(R.id.jovi_favorite_reading_time)).getText().toString();
        // The reading time made from 5430 is checked loosely: its text must contain both "1" and
        // "30".
        assertTrue(reading, reading.contains("1") && reading.contains("30"));
        assertEquals("How to brew green tea",
                ((TextView) page.findViewById(R.id.recent_jovi_favorite_summary)).getText().toString());
        // Read earlier today: the hours passed (a read before midnight shows its date instead).
        String when = ((TextView) page.findViewById(R.id.recent_jovi_favorite_time)).getText().toString();
        // When run just after midnight the read falls on the previous day, and this check then
        // passes whatever the text says.
        assertTrue(when, !DateUtils.isToday(read) || when.equals("2 h ago"));

        HotWallPaperListItemView first = (HotWallPaperListItemView) wallpapers.getChildAt(0);
        assertEquals("Lake", first.getData().getTitle());
        // Clicking the first wallpaper starts the wallpaper page, passing that entry's url_click
        // value as the "url" extra.
        first.performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(HotWallPaperActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://wallpaper.example/1", opened.getStringExtra("url"));
    }

    /** The wallpaper server fails: the loading text gives way to the failure hint. */
    @Test
    public void aFailedWallpaperListShowsTheFailureHint() throws Exception {
        // An empty export keeps the provider answering, so only the server's failure matters in
        // this test.
        FavoritesApp.export = new NoteExport();
        // HTTP 500 is the only queued response, so the list request fails.
        server.enqueue(new MockResponse().setResponseCode(500));

        JoviFavoriteActivity page = Robolectric.buildActivity(JoviFavoriteActivity.class).setup().get();
        TextView hint = page.findViewById(R.id.hot_wallpaper_list_get_fail_text);
        String failed = page.getString(R.string.data_load_failed);
        // Waits until the hint shows the load-failed string; if it never does, the assertion below
        // fails and shows both texts.
        idleUntil(() -> hint.getText().toString().equals(failed));

        assertEquals(failed, hint.getText().toString());
    }
}
