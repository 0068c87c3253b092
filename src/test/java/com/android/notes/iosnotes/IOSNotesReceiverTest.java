/*
 * Drives the receiver through the migration handshake against the real notes provider under
 * Robolectric. setUp empties the notes table, checks the support query, then initialises and
 * passes the transfer info and a JSON array of note file paths, in that order, requiring each step
 * to report success. Each test then restores, cancels, or passes malformed input, and reads the
 * provider and the picture folder to see what was written.
 */
package com.android.notes.iosnotes;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.FileUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * J5, iPhone half: the migration app asks whether iPhone notes are supported, sends the transfer
 * info and the list of note files (one html document per note), and restores; each note comes
 * out as a row of the notes provider, its picture in the notes' picture folder.
 */
@RunWith(RobolectricTestRunner.class)
public class IOSNotesReceiverTest {

    private Context context;
    private IOSNotesReceiver receiver;

    @Before
    public void setUp() throws Exception {
        // the app holds its own full access to the notes provider (a signature permission)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.provider.notes.full");
        context = RuntimeEnvironment.getApplication();
        // Empties the notes table, so the row count checked later counts only what this test's
        // restore wrote.
        context.getContentResolver().delete(VivoNotesContract.Note.CONTENT_URI, null, null);
        receiver = new IOSNotesReceiver();
        // The support query must answer code 0 before anything else is called; any other answer
        // fails every test here at setup.
        assertEquals("{\"code\":0}", receiver.getInfo(IOSNotesReceiver.TYPE_GET_IS_SUPPORT));
        assertTrue(receiver.onInit(context, 3));
        assertTrue(receiver.setInfo(IOSNotesReceiver.TYPE_INIT_IOS_NOTES_INFO, resourceText("transfer_info.json")));
        // The note list is a JSON array of absolute file paths, here a single html file, so a
        // restore should produce exactly one row.
        String notes = new JSONArray().put(resource("shopping.html").getAbsolutePath()).toString();
        assertTrue(receiver.setInfo(IOSNotesReceiver.TYPE_INIT_IOS_NOTES_URI, notes));
    }

    @Test
    public void iPhoneNoteIsRestoredAsNote() {
        // Counted before the restore because the folder may already hold pictures from earlier
        // runs; the test checks only for one more.
        int picturesBefore = pictures().length;
        // A one-element array lets the lambda store the result code. It starts at 1, so a callback
        // that never fires leaves a nonzero value and fails the check below.
        int[] code = {1};
        assertTrue(receiver.onRestore(c -> code[0] = c));
        // The receiver is closed before the provider is read, so the rows must already be written
        // when onRestore returns.
        receiver.onClose();

        assertEquals(0, code[0]);
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[] {"note_title", "new_content", "createtime", "has_photo"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Shopping", cursor.getString(0));
            String content = cursor.getString(1);
            // The content is matched as a substring: a line, a blank line, two bullet lines, then
            // two lines whose cells are separated by tabs.
            assertTrue(content, content.contains("for the weekend trip\n\n\u2022 milk\n\u2022 bread\ntent\t2\nlamp\t1\n"));
            // The creation time is compared exactly, as a value in milliseconds.
            assertEquals(1700000000000L, cursor.getLong(2));
            // has_photo is 1 for this note, which matches the single new picture file checked
            // after the block.
            assertEquals(1, cursor.getInt(3));
        }
        assertEquals(picturesBefore + 1, pictures().length);
    }

    @Test
    public void cancelledTransferSavesNothing() {
        // Cancelling before onRestore makes the restore return false and report code -1, with no
        // rows written.
        receiver.cancel();
        int[] code = {1};
        assertFalse(receiver.onRestore(c -> code[0] = c));
        assertEquals(-1, code[0]);
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void badTransferInfoIsRefused() {
        // The string is not well-formed JSON because it has no closing brace, and setInfo must
        // return false for it.
        assertFalse(receiver.setInfo(IOSNotesReceiver.TYPE_INIT_IOS_NOTES_INFO, "{\"noteCount\":\"many\""));
        // An unknown info type is also refused with false.
        assertFalse(receiver.setInfo(0x1234, "{}"));
    }

    private File[] pictures() {
        // Only files named IMG…png in the notes' hidden folder count as pictures. listFiles
        // returns null when the folder does not exist, and that null becomes an empty array, so
        // the count starts at zero.
        File[] files = new File(FileUtils.getInstance(context).getNotesPath(".vivoNotes"))
                .listFiles((dir, name) -> name.startsWith("IMG") && name.endsWith(".png"));
        return files == null ? new File[0] : files;
    }

    private File resource(String name) throws Exception {
        // Resources come from /iosnotes on the test classpath. new File(URI) accepts only file:
        // URIs, so the resources must be on disk, not inside a jar.
        return new File(getClass().getResource("/iosnotes/" + name).toURI());
    }

    private String resourceText(String name) throws Exception {
        // The file is read as UTF-8 and handed to setInfo as a string.
        return new String(Files.readAllBytes(resource(name).toPath()), StandardCharsets.UTF_8);
    }
}
