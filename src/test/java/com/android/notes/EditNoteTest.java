/*
 * Tests the home activity's quick entries, a view link and a search-result intent: each drives the
 * home screen until it starts the editor, then builds EditNote from the captured intent under
 * Robolectric. setUp resets storage through the home test's helpers and gives FileUtils a mounted
 * external directory with registered free space, so a save has somewhere to write. editAndLeave is
 * the shared path: it takes the next started intent, sets the editor up, appends text to the body
 * and presses back. newestContent then reads what was stored. Each idle of the main looper runs
 * posted work before the next step or assertion.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.FileUtils;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TitleEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** A1/A2 through the older host: the home's quick entries and links open EditNote on the editor page. */
@RunWith(RobolectricTestRunner.class)
public class EditNoteTest {

    @Before
    public void setUp() {
        // Reuses the home suite's setup helpers, so this suite starts from the same database and
        // storage state as that one.
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
        // The device's internal volume (Robolectric lists no storage volumes) with free space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String phone = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The field is static and not exposed, so it is set through reflection to the shadow
        // external directory.
        ReflectionHelpers.setStaticField(FileUtils.class, "phonePath", phone);
        // Registers 1,000,000 total blocks with 500,000 free and 500,000 available, so any
        // free-space check on this path sees half the volume free.
        ShadowStatFs.registerStats(phone, 1_000_000, 500_000, 500_000);
    }

    /**
     * Orders by _id descending and reads the first row, the most recently inserted note; the
     * assertion fails the test on an empty table instead of returning null.
     */
    private static String newestContent() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{"new_content"}, null, null, "_id DESC")) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /** Opens the editor the home started, types into it and leaves it with back. */
    private static void editAndLeave(Notes home, String typed) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each home action
        // can be followed by only one editAndLeave.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EditNote.class.getName(), intent.getComponent().getClassName());
        ActivityController<EditNote> controller = Robolectric.buildActivity(EditNote.class, intent).setup();
        // Lets the editor's posted setup finish before the body view is looked up and edited.
        shadowOf(Looper.getMainLooper()).idle();
        ((LinedEditText) controller.get().findViewById(R.id.line_edit_text)).getEditableText().append(typed);
        // Back is what makes the editor store the note; the idle after it runs any posted save
        // work before newestContent reads the table.
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeChecklistEntryStoresAChecklistNote() {
        Notes home = Robolectric.buildActivity(Notes.class).setup().get();
        NotesHomeTest.settle();
        // The click only records a startActivity on the home's shadow; editAndLeave then builds
        // the editor from that intent.
        home.findViewById(R.id.quick_entry_do_check_list).performClick();
        editAndLeave(home, "eggs");

        // An unticked checklist line is stored behind the circle marker.
        assertEquals(NoteInfo.CIRCLE_CHAR + "eggs", newestContent().trim());
    }

    @Test
    public void homeAlarmEntryOpensTheReminderPanel() {
        // Marks exact alarms as allowed on the shadow alarm manager before the home and editor are
        // built.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Notes home = Robolectric.buildActivity(Notes.class).setup().get();
        NotesHomeTest.settle();
        home.findViewById(R.id.quick_entry_do_alarm).performClick();
        EditNote editor = Robolectric.buildActivity(EditNote.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the reminder's date and time picker
        assertTrue(editor.findViewById(R.id.bbktimePicker).isShown());
    }

    @Test
    public void addTableLinkStoresATable() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("notes://notes.example/add_table"));
        Notes home = Robolectric.buildActivity(Notes.class, link).setup().get();
        NotesHomeTest.settle();
        // Nothing is typed, so the table markers checked below can only come from the link's own
        // action.
        editAndLeave(home, "");

        // A table is stored between its markers.
        String content = newestContent();
        assertTrue(content, content.contains(" \u2a3c") && content.contains("\u2a3d "));
    }

    @Test
    public void searchResultOpensItsNote() {
        // Keeps the id of the row titled "b". The rows "a" and "c" on either side mean a matching
        // title shows the editor opened that row and not simply the first or the last one.
        long id = 0;
        for (String title : new String[]{"a", "b", "c"}) {
            ContentValues values = new ContentValues();
            values.put("date", "20231114221320");
            values.put("note_title", title);
            values.put("new_content", title + " body");
            values.put("createtime", 1_700_000_000_000L);
            values.put("curtimemillis", 1_700_000_000_000L);
            long row = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(VivoNotesContract.Note.CONTENT_URI, values));
            id = "b".equals(title) ? row : id;
        }
        // As Notes.startEncryptedSearchItem opens a search result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNote.class).setAction("view")
                .setData(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, id))
                .putExtra("_id", (int) id).putExtra("position", 0).putExtra("searchText", "b")
                .putExtra("searchSelection", "note_title LIKE '%b%'");
        EditNote activity = Robolectric.buildActivity(EditNote.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The title field shows the note named by the intent's URI and _id, so "b" is expected.
        assertEquals("b", ((TitleEditText) activity.findViewById(R.id.title_edit_text)).getText().toString());
    }
}
