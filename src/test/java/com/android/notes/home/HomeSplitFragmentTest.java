/*
 * Tests the split home fragment hosted in the home activity, working against a real notes
 * provider. setUp resets static state before each test, and tearDown destroys the activity and
 * clears a static flag. openSplitHome adds the fragment and settles its background queries. It
 * then lays it out at 1080 by 1920, so that list rows exist to click. The sync tests install a
 * fake cloud app, bind its service to a stub that records each sync request and reports success or
 * a chosen error, then drive a pull through the refresh layout's nested-scroll calls.
 */
package com.android.notes.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.StaticUtils;
import com.evmerel.cloud.aidl.IBBKCloudOpenSyncInterface;
import com.evmerel.cloud.aidl.ISyncCallback;
import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;

import org.junit.After;
import org.robolectric.shadows.ShadowStatFs;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.EditNote;
import com.android.notes.Notes;
import com.android.notes.R;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.utils.ScopedStorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The split home hosted by the home screen: it lists the stored notes and opens one in the editor;
 * picked notes move to the folder chosen in the move dialog (FolderMoveTask, B2); a pull asks the
 * cloud app for a sync, and the header tells when it has ended (M1).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSplitFragmentTest {
    private ContentResolver resolver;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy.
     */
    private org.robolectric.android.controller.ActivityController<Notes> home;

    private Notes openHome() {
        home = Robolectric.buildActivity(Notes.class).setup();
        return home.get();
    }

    /**
     * Static fields survive between tests in one JVM, so the tab, the database helper and the
     * folder handler are reset. The handler is replaced by a new instance built through its
     * constructor.
     */
    @Before
    public void setUp() {
        // the user has passed the first-run agreement, so the home opens on its first tab
        PrivacyUtils.setAuthState(RuntimeEnvironment.getApplication(), PrivacyUtils.AuthState.FULL_MODE);
        ReflectionHelpers.setStaticField(Notes.class, "currentTab", 0);
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        NoteDBHelper.getInstance(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(FolderSelectorHandler.class, "instance",
                ReflectionHelpers.callConstructor(FolderSelectorHandler.class));
        // Registers the provider under the authority the code under test resolves, so inserts and
        // queries reach it.
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ScopedStorageUtils.setUseScopedStorage(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Both time columns get the same value and the folder is 0. The returned id is parsed from the
     * inserted row's URI.
     */
    private long insertNote(String text, long time) {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.NEW_CONTENT, text);
        values.put(VivoNotesContract.Note.CURTIMEMILLIS, time);
        values.put(VivoNotesContract.Note.CREATETIME, time);
        values.put("folderID", 0);
        return ContentUris.parseId(resolver.insert(VivoNotesContract.Note.CONTENT_URI, values));
    }

    /** Lets the queries started on background threads come back to the main looper. */
    static void settle() {
        // Ten rounds of 100 ms looper time and 50 ms real sleep give about 0.5 s of real time. The
        // last idle runs anything posted during the final sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen with the split home put in its content, laid out on a phone-sized window. */
    static HomeSplitFragment openSplitHome(Notes notes) {
        HomeSplitFragment fragment = new HomeSplitFragment();
        // commitNow creates the fragment's view before returning, so requireView works at once.
        notes.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        // The RecyclerView makes view holders only for rows inside a measured size, so without
        // this layout findViewHolderForAdapterPosition would return null.
        relayout(fragment);
        return fragment;
    }

    private static RecyclerView list(HomeSplitFragment fragment) {
        return fragment.requireView().findViewById(R.id.recycler_view);
    }

    private static void relayout(HomeSplitFragment fragment) {
        View root = fragment.requireView();
        // EXACTLY specs force the root to 1080 by 1920 whatever its layout parameters ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void listsTheStoredNotesAndOpensTheTappedOneInTheEditor() {
        long older = insertNote("older", 1000L);
        long newer = insertNote("newer", 2000L);
        Notes notes = openHome();
        HomeSplitFragment fragment = openSplitHome(notes);
        RecyclerView list = list(fragment);
        assertEquals(2, list.getAdapter().getItemCount());

        // Clearing first makes the next started activity the editor, not one started while the
        // home was opened.
        shadowOf(notes).clearNextStartedActivities();
        // The click opens the note in row 1; the test accepts either note because it does not fix
        // the list order.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent editor = shadowOf(notes).getNextStartedActivity();
        assertEquals(EditNote.class.getName(), editor.getComponent().getClassName());
        // The id is read as an int extra, with -1 when absent, and is compared with the long row
        // ids.
        long opened = editor.getIntExtra("_id", -1);
        assertTrue(opened == older || opened == newer);
        // The data is the notes URI with the id appended, for example the content URI followed by
        // /5.
        assertEquals(VivoNotesContract.Note.CONTENT_URI + "/" + opened, editor.getDataString());
        // the list marks the opened note as the current one
        assertEquals(opened, ((notelist.NotesListAdapter) fragment.notesAdapter).getCurrentNoteId());
    }

    @Test
    public void twoPickedNotesMoveIntoTheFolderChosenInTheMoveDialog() {
        ContentValues folder = new ContentValues();
        folder.put(VivoNotesContract.Folder.FOLDERNAME, "work");
        long folderId = ContentUris.parseId(resolver.insert(VivoNotesContract.Folder.CONTENT_URI, folder));
        long first = insertNote("a", 3000L);
        long second = insertNote("b", 2000L);
        long stays = insertNote("c", 1000L);
        Notes notes = openHome();
        HomeSplitFragment fragment = openSplitHome(notes);
        RecyclerView list = list(fragment);

        // multi-select: pick the first two rows, then "move to folder"
        fragment.requireView().findViewById(R.id.notes_item_containerfuntion).performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        fragment.requireView().findViewById(R.id.move_button).performClick();
        settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView folders = picker.findViewById(R.id.item_list);
        // Only rows laid out in the dialog's list are searched; each row named work is clicked.
        for (int i = 0; i < folders.getChildCount(); i++) {
            if ("work".contentEquals(((TextView) folders.getChildAt(i).findViewById(R.id.folder_name)).getText())) {
                folders.getChildAt(i).performClick();
            }
        }
        settle();
        // Sorted by _id so that first, inserted before second, comes first.
        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"},
                "folderID=?", new String[]{String.valueOf(folderId)}, "_id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(first, c.getLong(0));
            c.moveToNext();
            assertEquals(second, c.getLong(0));
        }
        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{"folderID"},
                "_id=?", new String[]{String.valueOf(stays)}, null)) {
            c.moveToFirst();
            assertEquals(0, c.getLong(0));
        }
        // the list follows: the moved notes left the folder shown (all notes keeps them)
        relayout(fragment);
        // Relaying out rebinds the list; all three notes are still counted.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void theAddButtonIsUsableAgainOnceTheNewNoteIsStarted() {
        HomeSplitFragment fragment = openSplitHome(openHome());
        // The add button must be enabled again after the new note starts and the queries settle.
        fragment.newNote();
        settle();
        assertTrue(fragment.requireView().findViewById(R.id.sec_add_tv).isEnabled());
    }

    /** The cloud app (it offers the open sync and records each sync asked of its service) and a user who turned sync on. */
    private List<Integer> cloudWithSyncOn() {
        return cloudWithSyncOn(0);
    }

    /** failWith: the error code each sync fails with (0: they end well). */
    private List<Integer> cloudWithSyncOn(int failWith) {
        // Each call installs a fake cloud package with integer meta-data, binds the service intent
        // to a stub and turns sync on in global settings and in preferences. The stub calls the
        // callback synchronously: onFail with failWith when it is non-zero, otherwise onSuccess.
        List<Integer> syncs = new ArrayList<>();
        android.app.Application app = RuntimeEnvironment.getApplication();
        PackageInfo cloudApp = new PackageInfo();
        cloudApp.packageName = "com.evmerel.cloud";
        cloudApp.applicationInfo = new ApplicationInfo();
        cloudApp.applicationInfo.packageName = "com.evmerel.cloud";
        cloudApp.applicationInfo.metaData = new Bundle();
        cloudApp.applicationInfo.metaData.putInt("bbkcloud_support_boot", 2);
        shadowOf(app.getPackageManager()).installPackage(cloudApp);
        IBBKCloudOpenSyncInterface.Stub cloud = new IBBKCloudOpenSyncInterface.Stub() {
            public void openNetWorkSync(int type) {
            }

            public int getNetWorkSyncType() {
                return 0;
            }

            public boolean openSingleSync(int sourceId, boolean open, boolean syncNow) {
                return true;
            }

            public void startSyncByManual(int sourceId, ISyncCallback callback) throws android.os.RemoteException {
                // Each manual sync request is recorded by its source id before the outcome is
                // reported.
                syncs.add(sourceId);
                if (failWith != 0) {
                    callback.onFail(failWith, "server error");
                    return;
                }
                callback.onSuccess();
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.evmerel.cloud.services.BackgroundBackUpService").setPackage("com.evmerel.cloud"),
                new ComponentName("com.evmerel.cloud", "BackgroundBackUpService"), cloud);
        Settings.Global.putInt(app.getContentResolver(), "com.evmerel.cloud.spkey.NOTE_AUTO_SYNC_STATE", 1);
        NotesUtils.getPreferences(app, "sync_preferences").edit().putBoolean("cloud_sync_open", true).commit();
        // the user allowed the network
        NotesUtils.editAccessTipsPrefs(app);
        return syncs;
    }

    @After
    public void tearDown() {
        // The static flag is reset so it does not carry into the next test.
        StaticUtils.defaultTrue = false;
        // the split home leaves the event bus when its screen goes
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    /** The user pulls the list down past the refresh distance and lets go. */
    private static void pullDown(HomeSplitFragment fragment) {
        // Feeds the refresh layout the nested-scroll sequence a real drag would produce: start,
        // accept, one scroll, then stop.
        NestedScrollRefreshLoadMoreLayout layout = fragment.requireView().findViewById(R.id.refresh_layout);
        RecyclerView list = list(fragment);
        layout.onStartNestedScroll(list, list, View.SCROLL_AXIS_VERTICAL);
        layout.onNestedScrollAccepted(list, list, View.SCROLL_AXIS_VERTICAL);
        // An unconsumed dy of -1200 is 1200 px of pull past the list's top, which is more than the
        // refresh distance.
        layout.onNestedScroll(list, 0, 0, 0, -1200);
        layout.onStopNestedScroll(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String headerText(HomeSplitFragment fragment) {
        return ((TextView) fragment.requireView().findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void pullingDownAsksTheCloudAppForASyncUnlessStorageIsFull() {
        List<Integer> syncs = cloudWithSyncOn();
        insertNote("a", 1000L);
        Notes notes = openHome();
        HomeSplitFragment fragment = openSplitHome(notes);
        // the app asks for a sync of its own when the home comes to the front
        syncs.clear();

        // The arguments are block count, free blocks and available blocks; 1,000,000 of each means
        // the data partition is entirely free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
        pullDown(fragment);
        // Exactly one request is expected, with source id 8.
        assertEquals(List.of(8), syncs);
        // the cloud app's sync ended: the header tells it is done
        assertTrue(headerText(fragment).startsWith(notes.getString(R.string.string_7f100613)));

        // storage nearly full: the header tells so and the cloud app is not asked
        ((NestedScrollRefreshLoadMoreLayout) fragment.requireView().findViewById(R.id.refresh_layout)).H(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Now only 10 of 1,000,000 blocks are free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 10, 10);
        pullDown(fragment);
        // The size is still 1, so the second pull sent no request.
        assertEquals(1, syncs.size());
        assertTrue(headerText(fragment).startsWith(notes.getString(R.string.sync_fail_disk_low_extremely)));
    }

    @Test
    public void theHeaderCountsTheFailedSyncsNotTheUnsyncedNotes() {
        // Every sync fails with code 500 while two notes exist.
        cloudWithSyncOn(500);
        insertNote("a", 1000L);
        insertNote("b", 2000L);
        Notes notes = openHome();
        HomeSplitFragment fragment = openSplitHome(notes);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
        pullDown(fragment);
        settle();
        // The expected text is the plural for one failure, with quantity 1 and argument 1L, not
        // the count of two notes.
        assertTrue(headerText(fragment).startsWith(notes.getResources().getQuantityString(R.plurals.sync_fail_times, 1, 1L)));
    }
}
