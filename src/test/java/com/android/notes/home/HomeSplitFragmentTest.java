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

/**
 * The split home hosted by the home screen: it lists the stored notes and opens one in the editor;
 * picked notes move to the folder chosen in the move dialog (FolderMoveTask, B2).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSplitFragmentTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        NoteDBHelper.getInstance(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(FolderSelectorHandler.class, "instance",
                ReflectionHelpers.callConstructor(FolderSelectorHandler.class));
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ScopedStorageUtils.setUseScopedStorage(RuntimeEnvironment.getApplication(), true);
    }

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
        notes.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        relayout(fragment);
        return fragment;
    }

    private static RecyclerView list(HomeSplitFragment fragment) {
        return fragment.requireView().findViewById(R.id.recycler_view);
    }

    private static void relayout(HomeSplitFragment fragment) {
        View root = fragment.requireView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void listsTheStoredNotesAndOpensTheTappedOneInTheEditor() {
        long older = insertNote("older", 1000L);
        long newer = insertNote("newer", 2000L);
        Notes notes = Robolectric.buildActivity(Notes.class).setup().get();
        HomeSplitFragment fragment = openSplitHome(notes);
        RecyclerView list = list(fragment);
        assertEquals(2, list.getAdapter().getItemCount());

        shadowOf(notes).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent editor = shadowOf(notes).getNextStartedActivity();
        assertEquals(EditNote.class.getName(), editor.getComponent().getClassName());
        long opened = editor.getIntExtra("_id", -1);
        assertTrue(opened == older || opened == newer);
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
        Notes notes = Robolectric.buildActivity(Notes.class).setup().get();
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
        for (int i = 0; i < folders.getChildCount(); i++) {
            if ("work".contentEquals(((TextView) folders.getChildAt(i).findViewById(R.id.folder_name)).getText())) {
                folders.getChildAt(i).performClick();
            }
        }
        settle();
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
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
