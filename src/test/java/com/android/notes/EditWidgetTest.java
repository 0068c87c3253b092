/*
 * Drives the EditWidget editor through Robolectric against a NoteProvider set up for each test on
 * a new database, and checks what ends up stored. Each test builds an intent with action "add",
 * "view", ACTION_SEND or ACTION_SEND_MULTIPLE, runs the activity through setup and idles the main
 * looper so posted work runs. It then reads the notes table through the resolver or reads the
 * editor's views. setUp must run before each test, because it drops the helper singleton and then
 * registers the provider. The only helper reads one column of the first row, so it fits tests that
 * leave a single note.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.StorageManager2;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.TitleEditText;
import com.vivo.camerascan.TextPreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * A2 create a text note, A3 open a note at its list position (one stored without a date too), J2's last step: shared text becomes
 * a note, or is added to the note picked for it, and shared pictures are each stored. L1's last step: scanned text goes into a
 * note open for viewing. The editor saves on back (and on its 4 s timer while resumed), not on pause.
 */
@RunWith(RobolectricTestRunner.class)
public class EditWidgetTest {

    /**
     * Application resolver; queries on the notes authority go to the provider registered in setUp.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // The helper is a process-wide singleton: a fresh one opens this test's own database.
        Field instance = NoteDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The singleton is cleared first, so nothing in this setup reaches the old helper before
        // the reset.
        instance.set(null, null);
        // Registers NoteProvider under the "com.provider.notes" authority, so resolver calls on
        // the contract's note URIs reach it inside the test process.
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Queries with no selection or sort order and returns the requested column from the first row.
     * It fails the test if the table is empty, and try-with-resources closes the cursor either
     * way.
     */
    private static String only(ContentResolver resolver, String column) {
        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{column}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void typedNoteIsStoredOnBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class).setAction("add");
        ActivityController<EditWidget> controller = Robolectric.buildActivity(EditWidget.class, intent).setup();
        ((TitleEditText) controller.get().findViewById(R.id.title_edit_text)).setText("Groceries");
        ((LinedEditText) controller.get().findViewById(R.id.line_edit_text)).setText("milk");

        // Back is what saves; idling afterwards lets any work the save posted finish before the
        // table is read.
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Groceries", only(resolver, "note_title"));
        // Checked with contains, because the stored body may hold more than the characters typed.
        assertTrue(only(resolver, "new_content").contains("milk"));
        // The column is read as a string and parsed; a positive value shows that the editor
        // stamped a creation time.
        assertTrue(Long.parseLong(only(resolver, "createtime")) > 0);
    }

    @Test
    public void viewOpensTheNoteAtItsPosition() {
        // Base time: the loop adds 1000 before each row, so a, b and c get base+1000, +2000 and
        // +3000, which makes c the newest.
        long time = 1_700_000_000_000L;
        for (String title : new String[]{"a", "b", "c"}) {
            ContentValues values = new ContentValues();
            values.put("date", "20231114221320");
            // The compound assignment yields the new value, so createtime and curtimemillis of
            // each row are equal.
            values.put("createtime", time += 1000);
            values.put("note_title", title);
            values.put("new_content", title + " body");
            values.put("curtimemillis", time);
            resolver.insert(VivoNotesContract.Note.CONTENT_URI, values);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class).setAction("view");
        // The position is a zero-based index into the editor's list of notes.
        intent.putExtra("position", 1);
        EditWidget activity = Robolectric.buildActivity(EditWidget.class, intent).setup().get();
        // Idling lets the note load fill the title field before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        String shown = ((TitleEditText) activity.findViewById(R.id.title_edit_text)).getText().toString();
        // Newest first: c, b, a.
        assertEquals("b", shown);
    }

    @Test
    public void aNoteStoredWithoutADateOpens() {
        ContentValues values = new ContentValues();
        values.put("note_title", "undated");
        values.put("new_content", "body");
        values.put("curtimemillis", 1_700_000_000_000L);
        resolver.insert(VivoNotesContract.Note.CONTENT_URI, values);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class).setAction("view");
        intent.putExtra("position", 0);
        EditWidget activity = Robolectric.buildActivity(EditWidget.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("undated", ((TitleEditText) activity.findViewById(R.id.title_edit_text)).getText().toString());
    }

    @Test
    public void sharedTextBecomesANote() {
        // A plain-text share; idling after setup lets the share handling put the text in the
        // editor, and back then stores it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
        ActivityController<EditWidget> controller = Robolectric.buildActivity(EditWidget.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(only(resolver, "new_content").contains("shared words"));
    }

    @Test
    public void aShareWithoutATypeEndsAtTheFailedToast() {
        // The same share with no MIME type; the only check is the latest toast, which must be the
        // share-failed string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "shared words");
        Robolectric.buildActivity(EditWidget.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_to_note_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedTextIsAddedToThePickedNote() {
        ContentValues values = new ContentValues();
        values.put("date", "20231114221320");
        values.put("note_title", "kept title");
        values.put("new_content", "first line");
        values.put("curtimemillis", 1_700_000_000_000L);
        // Insert returns the new row's URI, whose last path segment is its id.
        long id = Long.parseLong(resolver.insert(VivoNotesContract.Note.CONTENT_URI, values).getLastPathSegment());
        // as the note picker (SelectorNoteListFragment) hands the share on
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words")
                .putExtra("id", id).putExtra("key_share_note_exist", true);
        ActivityController<EditWidget> controller = Robolectric.buildActivity(EditWidget.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{"note_title", "new_content"}, null, null, null)) {
            // A count of one shows the share created no second note: the title stays and both
            // texts are in the body.
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("kept title", c.getString(0));
            assertTrue(c.getString(1).contains("first line"));
            assertTrue(c.getString(1).contains("shared words"));
        }
    }

    @Test
    public void sharedPicturesAreEachStoredUnderTheirOwnName() throws Exception {
        // The picture folders are kept process-wide: this test's own storage holds the pictures.
        ReflectionHelpers.setStaticField(FileUtils.class, "instance", null);
        // All three singletons are reset so their folders resolve against this test's application
        // storage.
        ReflectionHelpers.setStaticField(FileUtils2.class, "instance", null);
        ReflectionHelpers.setStaticField(StorageManager2.class, "instance", null);
        ArrayList<Uri> pictures = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Widths 30, 31 and 32 make each of the three PNG files different.
                Bitmap.createBitmap(30 + i, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pictures.add(Uri.fromFile(file));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures);
        LinedEditText body = Robolectric.buildActivity(EditWidget.class, intent).setup().get().findViewById(R.id.line_edit_text);
        // The pictures are read together on worker threads, then put into the text in order.
        String[] parts = new String[0];
        // Polls until seven parts appear, with at most 100 rounds of 50 ms sleep, about five
        // seconds. Seven parts is 3 names, each between two markers, giving 6 markers and 7 parts.
        for (int i = 0; i < 100 && parts.length < 7; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives wall-clock time to the worker threads, which idling the main looper
            // does not run.
            Thread.sleep(50);
            parts = body.getText().toString().split("__END_OF_PART__");
        }

        assertEquals(7, parts.length);
        // The folder comes from the storage manager's picture path for the name the editor stores
        // pictures under.
        File folder = new File(StorageManager2.getInstance(RuntimeEnvironment.getApplication()).getPicturePath(".vivoNotes"));
        // odd parts are the stored pictures' names
        for (int i = 1; i < parts.length; i += 2) {
            // File.length is 0 for a missing file, so a positive length shows the named picture
            // exists and has content; the name is the failure message.
            assertTrue(parts[i], new File(folder, parts[i]).length() > 0);
        }
    }

    @Test
    public void scannedTextIsSavedIntoANoteOpenForViewing() {
        ContentValues values = new ContentValues();
        values.put("date", "20231114221320");
        values.put("new_content", "first line");
        values.put("curtimemillis", 1_700_000_000_000L);
        long id = Long.parseLong(resolver.insert(VivoNotesContract.Note.CONTENT_URI, values).getLastPathSegment());
        // The note is open for viewing by id, not by list position.
        ActivityController<EditWidget> editor = Robolectric.buildActivity(EditWidget.class,
                new Intent(RuntimeEnvironment.getApplication(), EditWidget.class).setAction("view").putExtra("id", id)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner's text preview inserts the words and brings the editor back with them.
        TextPreviewActivity preview = Robolectric.buildActivity(TextPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TextPreviewActivity.class).putExtra("extract_words", "scanned words")
                        .putExtra("from_activity", "com.android.notes.EditWidget")).setup().get();
        // The insert button starts an intent back to the activity named in from_activity.
        preview.findViewById(R.id.insert_note).performClick();
        // getNextStartedActivity takes the intent off the queue, and newIntent hands it to the
        // running editor. There is no back press, so the stored body must change from the new
        // intent alone.
        editor.newIntent(shadowOf(preview).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(only(resolver, "new_content").contains("scanned words"));
    }
}
