/*
 * Runs the home screen Notes and the screens it opens against a real NoteProvider under
 * Robolectric. setUp resets the database and folder-selector singletons, registers the provider
 * and turns on scoped storage; freshDatabase, useScopedStorage and settle are static so other test
 * classes reuse them. Tests seed rows with insertNote, open the home with openHome, which waits in
 * settle for background queries, then tap views and check started intents, provider rows, toasts
 * or drawn pixels. Taps on controls that ignore quick repeats go through tapQuickEntry and
 * tapTitle, and lock prompts are answered by answerTheLock.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.app.Activity;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import com.android.notes.db.BillDbHelper;
import com.android.notes.db.BillProvider;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.folder.FolderSelectorHandler;
import com.android.notes.setting.SettingsActivity;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ScopedStorageUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.NotesTitleView;
import com.android.notes.widget.SearchTextSnippet;
import com.android.notes.widget.common.SearchView;
import com.android.notes.widget.navigation.CustomNavigationView;
import com.android.notes.widget.navigation.NavigationItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * A1: the home screen lists the provider's notes and opens the folder tab from a link; B1: a folder is
 * created and opened; B2: notes move into a folder; G2: the folder tab opens the recently deleted
 * notes; A7: notes are encrypted from the home and the encrypted ones open from the search.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesHomeTest {
    /**
     * The test application's resolver, which reaches NoteProvider once freshDatabase has
     * registered it.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        freshDatabase();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        useScopedStorage();
    }

    /**
     * The database helper and the folder selector are process-wide singletons: each test gets its own.
     * The user has passed the first-run agreement, so the home opens, on the tab it remembers (the first).
     */
    static void freshDatabase() {
        PrivacyUtils.setAuthState(RuntimeEnvironment.getApplication(), PrivacyUtils.AuthState.FULL_MODE);
        ReflectionHelpers.setStaticField(Notes.class, "currentTab", 0);
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        // A helper is built right after clearing, so the provider registered below works on this
        // test's database.
        NoteDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // A newly built handler replaces the old one, so no popup or callback kept by the previous
        // test's handler carries over.
        ReflectionHelpers.setStaticField(FolderSelectorHandler.class, "instance",
                ReflectionHelpers.callConstructor(FolderSelectorHandler.class));
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
    }

    /** The list rows look for note pictures in the app's scoped folders: the host has no storage volumes. */
    static void useScopedStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Scoped storage is switched on after the permissions are granted, for the application the
        // home will run in.
        ScopedStorageUtils.setUseScopedStorage(RuntimeEnvironment.getApplication(), true);
    }

    private long insertNote(String text, long time, long folderId) {
        ContentValues values = new ContentValues();
        // The same text goes into both text columns, and the one time is used as both the modified
        // and the created time; in the move test the note given 3000 is the one at list position
        // 0.
        values.put(VivoNotesContract.Note.NEW_CONTENT, text);
        values.put("content_no_tag", text);
        values.put(VivoNotesContract.Note.CURTIMEMILLIS, time);
        values.put(VivoNotesContract.Note.CREATETIME, time);
        values.put("folderID", folderId);
        // The provider returns the new row's URI; its last segment is the row id the tests pass as
        // item ids.
        return ContentUris.parseId(resolver.insert(VivoNotesContract.Note.CONTENT_URI, values));
    }

    /** Lets the queries the screens start on background threads come back to the main looper. */
    static void settle() {
        // Ten rounds of idling and a 50 ms sleep give background threads about half a second to
        // post their results; the last idle runs whatever the final sleep let through.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the interruption is not lost, and settling
                // simply carries on.
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notes openHome() {
        Notes notes = Robolectric.buildActivity(Notes.class).setup().get();
        settle();
        return notes;
    }

    private static int rows(ListView list) {
        // The adapter's count includes header and footer views; subtracting both leaves only note
        // rows, 3 for three stored notes.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void homeListsTheStoredNotes() {
        insertNote("first", 1000L, 0);
        insertNote("second", 2000L, 0);
        insertNote("third", 3000L, 0);
        Notes notes = openHome();
        assertEquals(3, rows(notes.findViewById(R.id.notes_fragment_list)));
    }

    @Test
    public void quickEntriesOpenTheirScreens() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Notes notes = openHome();
        // checklist, scanner, dictation and alarm open the editor with their launch
        int[][] editorEntries = {{R.id.quick_entry_do_check_list, 1}, {R.id.quick_entry_do_scanner, 9},
                {R.id.quick_entry_do_speech, 12}, {R.id.quick_entry_do_alarm, 11}};
        // Each pair is an entry's view id and the launch value the editor intent must carry; every
        // tap starts one intent, and getNextStartedActivity takes it off the queue before the next
        // tap.
        for (int[] entry : editorEntries) {
            tapQuickEntry(notes, entry[0]);
            Intent editor = shadowOf(notes).getNextStartedActivity();
            assertEquals(EditNote.class.getName(), editor.getComponent().getClassName());
            assertEquals(entry[1], editor.getIntExtra("launch", 0));
        }
        tapQuickEntry(notes, R.id.quick_entry_do_bill);
        Intent bill = shadowOf(notes).getNextStartedActivity();
        assertEquals(NotesBillEditActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("com.android.notes.ACTION_ADD_BILL", bill.getAction());
    }

    /** The user waits between taps: the entries ignore a tap within 500 ms of the last. */
    private static void tapQuickEntry(Notes notes, int id) {
        // With the last tap time at 0 the 500 ms window has long passed, so the tap below is never
        // ignored as a repeat.
        ReflectionHelpers.setField(notes, "quickEntryClickTime", 0L);
        assertTrue(notes.findViewById(id).isShown());
        notes.findViewById(id).performClick();
    }

    @Test
    public void anEncryptedNoteOpensOnlyThroughTheLock() {
        long id = insertEncryptedNote("secret");
        Notes notes = openHome();
        ListView list = notes.findViewById(R.id.notes_fragment_list);
        // Tapping an encrypted note must start the lock before any editor.
        list.performItemClick(null, 0, id);
        answerTheLock(notes);

        Intent open = shadowOf(notes).getNextStartedActivity();
        assertEquals(EditNote.class.getName(), open.getComponent().getClassName());
        // Only after the lock is passed does the editor start, with the note's id carried as an
        // int extra.
        assertEquals(id, open.getExtras().getInt("_id"));
    }

    @Test
    public void aCreatedFolderIsStoredAndOpensWithItsNotes() {
        // With no note at all the home would add its default note in the background.
        insertNote("elsewhere", 2000L, 0);
        Notes notes = openHome();
        FolderSelectorHandler.getInstance().showCreateFolderDialog(notes);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folderName_editText)).setText("work");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling lets the new folder reach the provider before it is queried.
        settle();
        long folderId;
        try (Cursor c = resolver.query(VivoNotesContract.Folder.CONTENT_URI, new String[]{"_id"}, "folder_name=?", new String[]{"work"}, null)) {
            // Exactly one folder row named work shows the dialog stored it once.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            folderId = c.getLong(0);
        }
        insertNote("in work", 1000L, folderId);

        // The list is opened directly with the folder's id and name, as a folder row would open
        // it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class)
                .putExtra("folderid", folderId).putExtra("foldername", "work");
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, open).setup().get();
        settle();
        // One row means only the note placed in the folder shows, not the one outside it.
        assertEquals(1, rows(list.findViewById(R.id.note_list)));
    }

    @Test
    public void closingTheFolderPopupCancelsTheMove() {
        insertNote("elsewhere", 2000L, 0);
        Notes notes = openHome();
        // A one-element array lets the anonymous callback record the cancel from inside its
        // method.
        boolean[] cancelled = new boolean[1];
        FolderSelectorHandler.getInstance().show2(notes, new long[]{1}, notes.findViewById(R.id.notes_fragment_list), 0,
                new FolderSelectorHandler.FolderSelectorCallback() {
                    @Override
                    public void onFolderChosen(long[] noteIds, long targetFolderId, String folderName) {
                    }

                    @Override
                    public void onCancelled() {
                        cancelled[0] = true;
                    }
                });
        // The popup is private to the handler, so it is reached by reflection.
        PopupWindow popup = ReflectionHelpers.getField(FolderSelectorHandler.getInstance(), "popupWindow");
        // the back key dismisses the focusable popup itself
        popup.dismiss();
        // Dismissing the popup alone must report a cancel to the callback.
        assertTrue(cancelled[0]);
    }

    @Test
    public void selectedNotesMoveIntoTheChosenFolder() {
        ContentValues folder = new ContentValues();
        folder.put(VivoNotesContract.Folder.FOLDERNAME, "work");
        long folderId = ContentUris.parseId(resolver.insert(VivoNotesContract.Folder.CONTENT_URI, folder));
        long moved = insertNote("a", 3000L, 0);
        long movedToo = insertNote("b", 2000L, 0);
        insertNote("c", 1000L, 0);
        Notes notes = openHome();

        ListView list = notes.findViewById(R.id.notes_fragment_list);
        // A long press on the first row, the note with time 3000, turns on selection with that
        // note picked.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, moved);
        // In selection mode an item click adds the note to the selection instead of opening it.
        list.performItemClick(null, 1, movedToo);
        assertTrue(notes.findViewById(R.id.note_move).isShown());
        notes.findViewById(R.id.note_move).performClick();
        settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView folders = picker.findViewById(R.id.item_list);
        // The folder row is found by its name, not its position, so the test holds whatever order
        // the folders are listed in.
        for (int i = 0; i < folders.getChildCount(); i++) {
            if ("work".contentEquals(((TextView) folders.getChildAt(i).findViewById(R.id.folder_name)).getText())) {
                folders.getChildAt(i).performClick();
            }
        }
        settle();
        // Sorting by _id puts the two moved notes in insertion order, since the provider gave them
        // rising ids.
        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, "folderID=?", new String[]{String.valueOf(folderId)}, "_id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(moved, c.getLong(0));
            c.moveToNext();
            assertEquals(movedToo, c.getLong(0));
        }
        // The toast is the formatted count message followed directly by the folder's name.
        assertEquals(notes.getString(R.string.moveNotesSuccess, 2) + "work", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void longPressShowsTheSelectionInTheTitleAndCancelRestoresIt() {
        long first = insertNote("a", 2000L, 0);
        insertNote("b", 1000L, 0);
        Notes notes = openHome();
        NotesTitleView title = notes.findViewById(R.id.title_layout).findViewById(R.id.note_title);
        assertTrue(title.getRightButton().isShown()); // the edit button, once the notes have loaded
        ListView list = notes.findViewById(R.id.notes_fragment_list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, first);
        // The centre shows the formatted count of picked notes, 1 after the long press.
        assertEquals(notes.getString(R.string.selectedNotesItems, 1), title.getCenterView().getText().toString());
        assertEquals(notes.getString(R.string.title_select_all), title.getLeftButton().getText().toString());
        assertEquals(notes.getString(R.string.title_cancle), title.getRightButton().getText().toString());
        // the edit bar covers the cards behind it
        View bar = notes.findViewById(R.id.markupViewParent);
        assertTrue(bar.isShown());
        assertEquals(PixelFormat.OPAQUE, bar.getBackground().getOpacity());
        // a bottom bar's height, its words centred under their icons, and the list ends above it
        shadowOf(Looper.getMainLooper()).idle();
        // At mdpi 48 px is 48 dp, the height checked for the bar.
        assertTrue(bar.getHeight() >= 48);
        TextView delete = notes.findViewById(R.id.note_delete).findViewById(R.id.bottom_menu_bar_text);
        // A positive line start means the word is centred with room on its left rather than
        // starting at the bar's edge.
        assertTrue(delete.getLayout().getLineLeft(0) > 0);
        int[] barAt = new int[2];
        int[] listAt = new int[2];
        bar.getLocationInWindow(barAt);
        list.getLocationInWindow(listAt);
        // The list's bottom must be at or above the bar's top, so no row hides behind the bar.
        assertTrue(listAt[1] + list.getHeight() <= barAt[1]);

        // Select all adds the second note, so the count becomes 2.
        tapTitle(notes, title.getLeftButton());
        assertEquals(notes.getString(R.string.selectedNotesItems, 2), title.getCenterView().getText().toString());
        // Cancel puts back the app name and an empty centre and hides the edit bar.
        tapTitle(notes, title.getRightButton());
        assertEquals(notes.getString(R.string.app_name), title.getLeftButton().getText().toString());
        assertEquals("", title.getCenterView().getText().toString());
        assertTrue(!bar.isShown());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void theSettingsButtonHasAButtonsSizeAndOpensTheSettings() {
        Notes notes = openHome();
        NotesTitleView title = notes.findViewById(R.id.title_layout).findViewById(R.id.note_title);
        // The settings icon is kept in the title's private icon array at the RIGHT_ICON_SEC index.
        View settings = ReflectionHelpers.<View[]>getField(title, "iconViews")[NotesTitleView.RIGHT_ICON_SEC];
        // 48 px at mdpi is 48 dp, the size the test requires on both sides.
        assertTrue(settings.isShown() && settings.getWidth() >= 48 && settings.getHeight() >= 48);
        StaticUtils.resetClickTime();
        settings.performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
    }

    /** The title's buttons ignore a tap within 400 ms of the last. */
    private static void tapTitle(Notes notes, View button) {
        ReflectionHelpers.setField(notes, "lastClickTime", 0L);
        button.performClick();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardsAndFolderRowsKeepClearOfTheScreenEdges() {
        insertNote("kept", 1000L, 0);
        Notes notes = openHome();
        int width = notes.getWindow().getDecorView().getWidth();
        int[] at = new int[2];
        View card = notes.findViewById(R.id.notes_fragment_list).findViewById(R.id.note_list_card_view);
        card.getLocationInWindow(at);
        // The card must begin right of the left edge and end left of the right edge.
        assertTrue(at[0] > 0 && at[0] + card.getWidth() < width);

        notes.findViewById(R.id.folder).performClick();
        settle();
        ListView folders = notes.findViewById(R.id.note_folder_list);
        // the bills' entry (title and count) and the reminders' entry
        ViewGroup bills = (ViewGroup) folders.getChildAt(folders.getCount() - 2 - folders.getFirstVisiblePosition());
        ViewGroup reminders = (ViewGroup) folders.getChildAt(folders.getCount() - 1 - folders.getFirstVisiblePosition());
        for (View text : new View[]{bills.getChildAt(0), bills.getChildAt(1), reminders.getChildAt(0)}) {
            text.getLocationInWindow(at);
            assertTrue(text.isShown() && at[0] > 0 && at[0] + text.getWidth() < width);
        }
        // the New folder head row keeps a light ground under its dark words
        View head = folders.getChildAt(folders.getHeaderViewsCount() - 1 - folders.getFirstVisiblePosition());
        assertEquals(notes.getString(R.string.createFolder), ((TextView) head.findViewById(R.id.content)).getText().toString());
        // Luminance above 0.7 at the background bitmap's first pixel shows a light ground.
        assertTrue(Color.luminance(((BitmapDrawable) head.getBackground()).getBitmap().getPixel(0, 0)) > 0.7f);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTabsStandOnTheirOwnBarBelowTheListWithTheNewNoteButtonOverIt() {
        insertNote("kept", 1000L, 0);
        Notes notes = openHome();
        View bar = notes.findViewById(R.id.navigation);
        View list = notes.findViewById(R.id.notes_fragment_list);
        ImageView add = notes.findViewById(R.id.btn_new_note);
        assertEquals(PixelFormat.OPAQUE, bar.getBackground().getOpacity());
        int[] barAt = new int[2];
        int[] listAt = new int[2];
        int[] addAt = new int[2];
        bar.getLocationInWindow(barAt);
        list.getLocationInWindow(listAt);
        add.getLocationInWindow(addAt);
        // The list's bottom must be at or above the bar's top.
        assertTrue(listAt[1] + list.getHeight() <= barAt[1]);
        // the lower half of the + button, which reaches into the bar, is drawn over the bar
        View screen = notes.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // A row of the button 6 px above its bottom edge, well into its lower half.
        int y = add.getHeight() - 6;
        // That row must fall below the bar's top, inside the bar.
        assertTrue(addAt[1] + y > barAt[1]);
        // The screen pixel at the button's centre column on that row must equal the button's own
        // bitmap there, so the bar is not painted over it.
        assertEquals(((BitmapDrawable) add.getDrawable()).getBitmap().getPixel(add.getWidth() / 2, y),
                shot.getPixel(addAt[0] + add.getWidth() / 2, addAt[1] + y));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachTabShowsAnIconAndAWordClearOfTheEdgeAndTheChosenOneIsMarked() {
        Notes notes = openHome();
        CustomNavigationView bar = notes.findViewById(R.id.navigation);
        // The home opens on the first tab, which must be marked as chosen.
        assertTabs(notes, bar.getItems().get(0), bar.getItems().get(1));
        StaticUtils.resetClickTime();
        bar.getItems().get(1).performClick();
        settle();
        // After the tap the marks swap: the second tab is chosen and the first turns grey.
        assertTabs(notes, bar.getItems().get(1), bar.getItems().get(0));
    }

    /** Each icon paints at least 12 x 12 px and each word ends 4 px above the screen's edge; the chosen tab's icon and word are in a strong colour, the other's grey. */
    private static void assertTabs(Notes notes, NavigationItemView chosen, NavigationItemView other) {
        View screen = notes.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        int[] at = new int[2];
        float[] hsv = new float[3];
        for (NavigationItemView item : new NavigationItemView[]{chosen, other}) {
            View icon = item.findViewById(R.id.icon);
            icon.getLocationInWindow(at);
            // The pixel at x 1 on the icon's top row stands for the bar's background; any icon
            // pixel that differs counts as painted.
            int ground = shot.getPixel(1, at[1]);
            int painted = 0;
            for (int x = 0; x < icon.getWidth(); x++) {
                for (int y = 0; y < icon.getHeight(); y++) {
                    if (shot.getPixel(at[0] + x, at[1] + y) != ground) painted++;
                }
            }
            // 144 painted pixels is the area of a 12 by 12 icon.
            assertTrue(painted >= 144);
            Color.colorToHSV(shot.getPixel(at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2), hsv);
            // A saturation above 0.5 at the icon's centre must hold for the chosen tab only.
            assertEquals(item == chosen, hsv[1] > 0.5f);
            TextView word = item.findViewById(R.id.title);
            word.getLocationInWindow(at);
            // The word's bottom must sit at least 4 px above the screen's bottom.
            assertTrue(at[1] + word.getHeight() <= screen.getHeight() - 4);
            Color.colorToHSV(word.getCurrentTextColor(), hsv);
            assertEquals(item == chosen, hsv[1] > 0.5f);
        }
    }

    private long insertEncryptedNote(String text) {
        // The note is inserted plain, then marked encrypted through a provider update; its time of
        // 500 makes it older than the notes the tests insert next to it.
        long id = insertNote(text, 500L, 0);
        ContentValues values = new ContentValues();
        values.put("isEncrypted", 1);
        resolver.update(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, id), values, null, null);
        return id;
    }

    private static void answerTheLock(Notes notes) {
        ShadowActivity.IntentForResult lock = shadowOf(notes).getNextStartedActivityForResult();
        // The lock must be started for a result; handing back RESULT_OK with no data stands for
        // the user passing it, and settling runs what the screen does next.
        assertEquals("com.vivo.settings.secret.ChooseSecretLockGeneric", lock.intent.getComponent().getClassName());
        shadowOf(notes).receiveResult(lock.intent, Activity.RESULT_OK, null);
        settle();
    }

    @Test
    public void folderLinkOpensTheFolderTab() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("notes://notes.example/folder"));
        Notes notes = Robolectric.buildActivity(Notes.class, link).setup().get();
        settle();
        // The folder link must open the pager on its second page, index 1, with the folder list
        // showing.
        assertEquals(1, ((ViewPager) notes.findViewById(R.id.main_viewpager)).getCurrentItem());
        assertTrue(notes.findViewById(R.id.note_folder_list).isShown());
    }

    @Test
    public void folderTabOpensAllNotesAndTheRecentlyDeleted() {
        insertNote("kept", 1000L, 0);
        Notes notes = openHome();
        notes.findViewById(R.id.folder).performClick();
        settle();
        ListView folders = notes.findViewById(R.id.note_folder_list);

        // the rows after the folders: all notes, recently deleted, the bills' and the reminders' entries
        folders.performItemClick(null, folders.getCount() - 4, 0);
        assertTrue(shadowOf(notes).getNextStartedActivity().getBooleanExtra("isallnote", false));
        folders.performItemClick(null, folders.getCount() - 3, 0);
        assertTrue(shadowOf(notes).getNextStartedActivity().getBooleanExtra("is_recycle", false));
    }

    @Test
    public void encryptingFromTheHomeAsksForTheLockFirst() {
        long id = insertNote("secret", 1000L, 0);
        Notes notes = openHome();
        ListView list = notes.findViewById(R.id.notes_fragment_list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, id);
        // The encrypt button works on the note picked by the long press and asks for the lock
        // first.
        notes.findViewById(R.id.note_encryption).performClick();
        answerTheLock(notes);

        try (Cursor c = resolver.query(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, id),
                new String[]{"isEncrypted", "has_passwd"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // After the lock is passed, the stored note must be marked encrypted.
            assertEquals(1, c.getInt(0));
            // still a live note, not one in the recycle bin
            assertEquals(0, c.getInt(1));
        }
    }

    @Test
    public void theEncryptedSearchTagOpensTheEncryptedNotes() {
        insertNote("plain", 2000L, 0);
        insertEncryptedNote("secret");
        Notes notes = openHome();
        ((SearchView) notes.findViewById(R.id.search_view)).mSearchEditText.performClick();
        settle();
        ViewGroup tags = notes.findViewById(R.id.search_tag);
        String encrypted = notes.getString(R.string.encrypt_note_dialog_title);
        // The loop starts at child 1, passing over child 0, and finds the encrypted tag by its
        // text.
        for (int i = 1; i < tags.getChildCount(); i++) {
            if (encrypted.contentEquals(((TextView) tags.getChildAt(i).findViewById(R.id.text)).getText())) {
                tags.getChildAt(i).performClick();
            }
        }
        answerTheLock(notes);

        Intent open = shadowOf(notes).getNextStartedActivity();
        // The lock leads to a list intent flagged for encrypted notes.
        assertTrue(open.getBooleanExtra("is_encrypted_notes", false));
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, open).setup().get();
        settle();
        // Of the plain and the encrypted note, only the encrypted one is listed.
        assertEquals(1, rows(list.findViewById(R.id.note_list)));
    }

    @Test
    public void theFolderTabsBillCardCountsTheBillsAndOpensThem() {
        // The bill helper is reset and its provider registered the same way the bill editor test
        // does.
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        // Two bills of 12.5 and 7.5: the card must show their count, 2, not their sum, 20.
        for (String amount : new String[]{"12.5", "7.5"}) {
            ContentValues bill = new ContentValues();
            bill.put("event_name", "vnd.android.cursor.dir/food");
            bill.put("income_or_expenses", 0);
            bill.put("currency_data", amount);
            bill.put("timestamp", System.currentTimeMillis());
            resolver.insert(Uri.parse("content://com.provider.notesbill/notes_bill_detail"), bill);
        }
        insertNote("kept", 1000L, 0);
        Notes notes = openHome();
        notes.findViewById(R.id.folder).performClick();
        settle();
        ListView folders = notes.findViewById(R.id.note_folder_list);

        // The bills' card is built straight from the adapter at the second-to-last position, so it
        // need not be on screen.
        ViewGroup billCard = (ViewGroup) folders.getAdapter().getView(folders.getCount() - 2, null, folders);
        assertEquals(notes.getString(R.string.bill_folder), ((TextView) billCard.getChildAt(0)).getText().toString());
        assertEquals("2", ((TextView) billCard.getChildAt(1)).getText().toString());
        billCard.performClick();
        assertEquals(BillDetailsActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVoiceSearchSentToTheOpenHomeSearchesForTheSpokenWords() {
        insertNote("milk and bread", 2000L, 0);
        insertNote("call mum", 1000L, 0);
        ActivityController<Notes> controller = Robolectric.buildActivity(Notes.class).setup();
        settle();
        // newIntent hands the search to the home already open instead of building a new one.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), Notes.class).putExtra("voice_search_content", "milk"));
        // the search field is tapped after 500 ms and filled 500 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();

        assertEquals("milk", ((SearchView) controller.get().findViewById(R.id.search_view)).mSearchEditText.getText().toString());
        // Of the two notes only the one holding "milk" is found.
        assertEquals(1, rows(controller.get().findViewById(R.id.search_list_view)));
    }

    @Test
    public void searchResultsStartRightBelowTheSearchField() {
        insertNote("apple", 2000L, 0);
        // a row written through the provider with its own searchable text, which holds no title line
        long pear = insertNote("a ripe pear", 1000L, 0);
        // The title is set by a later update, so the row's search text still holds no title line.
        ContentValues title = new ContentValues();
        title.put("note_title", "Fruit");
        resolver.update(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, pear), title, null, null);
        Notes notes = openHome();
        SearchView search = notes.findViewById(R.id.search_view);
        search.mSearchEditText.performClick();
        settle();
        search.mSearchEditText.setText("pear");
        settle();

        ListView results = notes.findViewById(R.id.search_list_view);
        assertEquals(1, rows(results));
        int[] field = new int[2];
        int[] list = new int[2];
        search.getLocationInWindow(field);
        results.getLocationInWindow(list);
        // the results cover the notes right from the field's bottom edge, and no part of the notes page shows in the field
        assertEquals(field[1] + search.getHeight(), list[1]);
        int[] page = new int[2];
        notes.findViewById(R.id.quick_entry_do_check_list).getLocationInWindow(page);
        // The quick entries of the notes page must lie at or below the results' top, so none shows
        // between the field and the list.
        assertTrue(page[1] >= list[1]);
        // the row shows its title and its text from the keyword on, and colours the keyword only
        NoteListItem row = (NoteListItem) results.getChildAt(results.getHeaderViewsCount());
        Spanned rowTitle = (Spanned) ((TextView) row.findViewById(R.id.note_title)).getText();
        Spanned rowText = (Spanned) ((TextView) row.findViewById(R.id.first_content)).getText();
        assertEquals("Fruit", rowTitle.toString());
        // "Fruit" does not contain the keyword, so the title carries no colour span.
        assertEquals(0, rowTitle.getSpans(0, rowTitle.length(), ForegroundColorSpan.class).length);
        // The snippet drops the text before the keyword: "a ripe pear" becomes the ellipsis
        // followed by "pear".
        assertEquals(SearchTextSnippet.ELLIPSIS + "pear", rowText.toString());
        ForegroundColorSpan keyword = rowText.getSpans(0, rowText.length(), ForegroundColorSpan.class)[0];
        // The first colour span must cover exactly the keyword and nothing more.
        assertEquals("pear", rowText.subSequence(rowText.getSpanStart(keyword), rowText.getSpanEnd(keyword)).toString());
    }
}
