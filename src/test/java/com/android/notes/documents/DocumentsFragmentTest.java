/*
 * Runs the documents tab inside a real home activity against an in-memory provider registered
 * under the MediaStore authority, which setUp seeds with two documents and one picture. Each test
 * adds a DocumentsFragment by hand. showTab and await then pump the main looper and lay the window
 * out until the list holds the expected rows. Every tap goes through allowTap first, because the
 * click guards keep static state across tests. tearDown destroys the home and replaces the folder
 * selector's singleton, so the next test starts from a fresh one.
 */
package com.android.notes.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.Notes;
import com.android.notes.R;
import com.android.notes.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A8: the documents tab, hosted by the home, lists the documents MediaStore holds (not its
 * pictures), opens a tapped one in its viewer, shares one from its row and reads them again on
 * the document sync broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsFragmentTest {

    /** MediaStore's files table, in memory: rows inserted through the resolver, queried with SQL. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * One in-memory database per provider instance: create(null) has no file behind it, and
         * each registration in setUp builds a new provider, so every test starts from an empty
         * table.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Only the columns addFile writes exist here, so a projection or selection naming any
            // other column fails inside SQLite.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, date_added INTEGER, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored: every query, whatever table or id it names, reads the one files
            // table, and the caller's projection, selection and sort order go straight to SQLite.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows; the tests only insert and
            // query.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Kept so tearDown can drive the home through pause, stop and destroy.
     */
    private org.robolectric.android.controller.ActivityController<Notes> homeController;
    private Notes home;

    /** Taps in a test come at once on the paused clock: each one is let through the fast-tap guard. */
    static void allowTap() {
        // Both guards' lastClickTime fields are reset and FastClickUtils' clickTimes map is
        // cleared, so a tap made earlier in this test or in a previous one does not count against
        // the next.
        ReflectionHelpers.setStaticField(com.android.notes.utils.StaticUtils.class, "lastClickTime", -1L);
        ReflectionHelpers.setStaticField(com.android.notes.utils.FastClickUtils.class, "lastClickTime", -1L);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.android.notes.utils.FastClickUtils.class, "clickTimes")).clear();
    }

    /** The home goes, so its tabs leave the event bus before the next test. */
    @After
    public void tearDown() {
        allowTap();
        // Null when setUp failed before the home was built; there is then nothing to tear down.
        if (homeController != null) {
            // The lifecycle calls run in device order, so the home and its tabs go through their
            // normal teardown.
            homeController.pause().stop().destroy();
            // the home's end stops the folder selector's thread: the next home gets a new one
            ReflectionHelpers.setStaticField(com.android.notes.folder.FolderSelectorHandler.class, "instance",
                    ReflectionHelpers.callConstructor(com.android.notes.folder.FolderSelectorHandler.class));
        }
    }

    @Before
    public void setUp() {
        allowTap();
        // The privacy state, start tab and storage permission are all set before buildActivity, so
        // the home sees them from its first lifecycle call.
        PrivacyUtils.setAuthState(RuntimeEnvironment.getApplication(), PrivacyUtils.AuthState.FULL_MODE);
        ReflectionHelpers.setStaticField(Notes.class, "currentTab", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // The picture has the newest date, but the tab is expected to show only the two documents;
        // the pdf, modified at 2000 seconds against 1000 for the docx, is the row the first test
        // expects at position 0.
        addFile("/storage/emulated/0/Documents/plan.pdf", 2_000L);
        addFile("/storage/emulated/0/Documents/report.docx", 1_000L);
        addFile("/storage/emulated/0/DCIM/photo.jpg", 3_000L);
        // setup() runs create, start and resume, so the home is fully shown before any tab is
        // added.
        homeController = Robolectric.buildActivity(Notes.class).setup();
        home = homeController.get();
    }

    private static void addFile(String path, long modifiedSeconds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // The display name is the text after the last slash, e.g. plan.pdf from
        // /storage/emulated/0/Documents/plan.pdf; a path with no slash gives lastIndexOf -1, so
        // the whole path.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        values.put(MediaStore.MediaColumns.SIZE, 100L);
        // The same seconds value goes into both date columns, so the added order and the modified
        // order agree.
        values.put(MediaStore.MediaColumns.DATE_ADDED, modifiedSeconds);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSeconds);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), values);
    }

    /** The documents load on their own thread: the main looper runs until the list shows them. */
    private static void await(BooleanSupplier condition) {
        // A ten-second wall-clock deadline rather than the paused Robolectric clock, because the
        // loading thread runs in real time.
        long end = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs what the loading thread has posted to the main looper; yield then gives that
            // thread a chance to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // The condition is checked once more, so a timeout fails the test here instead of later on
        // a null or short list.
        assertTrue(condition.getAsBoolean());
    }

    /** The first page's list, once the pager made it and it holds what was loaded. */
    private RecyclerView showTab() {
        DocumentsFragment tab = new DocumentsFragment();
        // commitNow attaches the fragment synchronously, so its view exists when the polling
        // starts.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView[] list = new RecyclerView[1];
        await(() -> {
            View decor = home.getWindow().getDecorView();
            // The window is measured and laid out at 1080 by 1920 on every poll because a
            // RecyclerView only creates its rows during layout; without it the adapter could be
            // full while findViewHolderForAdapterPosition still returns null.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            list[0] = tab.getView().findViewById(R.id.id_7f090411);
            // Two rows means the pdf and the docx loaded and the jpg was left out; any other count
            // keeps polling until the deadline.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 2;
        });
        // A last layout of the list itself binds the rows for the data the final poll saw, so the
        // tests can read them by position.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 1920);
        return list[0];
    }

    @Test
    public void listsDocumentsAndOpensTheTappedOne() {
        RecyclerView list = showTab();
        // Position 0 is expected to be plan.pdf, the document with date 2000.
        DocumentsAdapter.ContentViewHolder first = (DocumentsAdapter.ContentViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("plan.pdf", first.titleView.getText().toString());

        allowTap();
        first.itemView.performClick();
        // The shadow records the intent instead of starting a viewer; its type is compared with
        // the pdf's MIME type.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
    }

    @Test
    public void sharesADocumentFromItsRowAndReloadsOnTheSyncBroadcast() {
        RecyclerView list = showTab();
        // Position 1 is report.docx, the older of the two documents.
        DocumentsAdapter.ContentViewHolder second = (DocumentsAdapter.ContentViewHolder) list.findViewHolderForAdapterPosition(1);
        allowTap();
        second.shareButton.performClick();

        // The share goes through a chooser, so the SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/file/"));

        // a document arrives on the device: the sync broadcast has the tab read them again
        addFile("/storage/emulated/0/Documents/notes.txt", 4_000L);
        // notes.txt at 4000 seconds makes three documents; the wait passes only once the broadcast
        // has made the tab query again and the adapter reports three.
        home.sendBroadcast(new Intent("com.vivo.notes.DOC_SYNC_ACTION"));
        await(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void comingBackFromTheStorageSettingsWithoutAccessDoesNotOpenThemAgain() {
        // Storage access is taken back after setUp granted it, so the new tab finds none.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The loop body stays empty: each call pops one recorded intent, so the loop drains
        // everything the home started and the next read sees only what the tab starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home started on its own
        }
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DocumentsFragment()).commitNow();
        // Advances the paused clock by 300 ms so the tab's posted or delayed work runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(home).getNextStartedActivity().getAction());

        // the user comes back without granting access
        homeController.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
