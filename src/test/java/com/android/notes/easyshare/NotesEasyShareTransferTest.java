/*
 * Runs one NotesEasyShareTransfer as sender and a second as receiver in the same app, passing the
 * info string and the byte stream between them by hand. The sender is initialised with 2 for info
 * and backup, then with 4 for reading; the receiver is initialised with 3 for setInfo, then with 5
 * for writing and restoring, and the tests keep that order of calls. Between the two halves the
 * note row, the picture and the sender's easy_transfer files are removed, so whatever the receiver
 * produces can only come from the stream. The second test feeds a zip with broken deflate data and
 * expects a failure code from the restore.
 */
package com.android.notes.easyshare;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.FileUtils2;
import com.vivo.easytransfer.chunk.ProgressCallBackWithEncrypt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * J5: the migration app backs the notes up on one phone (info, backup, read the zip stream) and
 * restores them on the other (info, write the stream, restore); the note comes back as a row and
 * its picture file comes back on disk.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesEasyShareTransferTest {

    /**
     * Shared callback that ignores progress and asserts that any finish it hears reports code 0.
     */
    private static final ProgressCallBackWithEncrypt PROGRESS = new ProgressCallBackWithEncrypt() {
        @Override
        public void onStart(int code) {
        }

        @Override
        public void onProgressEncryptOnly(int total, long done) {
        }

        @Override
        public void onProgressEncryptNot(int total, long done) {
        }

        @Override
        public void onFinish(int code) {
            assertEquals(0, code);
        }
    };

    @Test
    public void backedUpNotesAreRestoredIntoAnEmptyProvider() throws Exception {
        // the app holds its own full access to the notes provider (a signature permission)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.provider.notes.full");
        Context context = RuntimeEnvironment.getApplication();
        // The provider is emptied first, so the only note is the one inserted below.
        context.getContentResolver().delete(VivoNotesContract.Note.CONTENT_URI, null, null);
        File picture = new File(FileUtils2.getInstance(context).getNotesPicturePath(".vivoNotes"), "IMG_20240101_1.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        ContentValues values = new ContentValues();
        // The body names the picture between __END_OF_PART__ markers and has_photo is set, so the
        // picture file travels with the row; the end of the test checks for exactly that.
        values.put("new_content", "pack the passport__END_OF_PART__IMG_20240101_1.jpg__END_OF_PART__");
        values.put("has_photo", 1);
        values.put("curtimemillis", 1000L);
        context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);

        // send side
        NotesEasyShareTransfer sender = new NotesEasyShareTransfer();
        assertTrue(sender.onInit(context, 2));
        // The flags 1, 4 and 8 combine to 13; the returned JSON is kept and handed unchanged to
        // the receiver's setInfo.
        String info = sender.getInfo(1 | 4 | 8);
        assertTrue(new JSONObject(info).getInt("encrypt_not_count") >= 1);
        assertTrue(sender.onBackup(PROGRESS, 0));
        assertTrue(sender.onInit(context, 4));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] buffer = new byte[512]; // smaller than a chunk: the stream's tail is read in several calls
        // onRead fills the buffer and returns how many bytes it wrote, or a negative number once
        // the stream is done; each piece is appended to one byte array.
        for (int n; (n = sender.onRead(buffer)) >= 0; ) {
            stream.write(buffer, 0, n);
        }
        sender.onReadFinish(0);
        // Both halves share the app's files folder, so the sender's easy_transfer working files
        // are deleted to keep the receiver from reusing them.
        for (File f : context.getFilesDir().listFiles()) {
            if (f.getName().startsWith("easy_transfer")) {
                f.delete();
            }
        }
        picture.delete();
        context.getContentResolver().delete(VivoNotesContract.Note.CONTENT_URI, null, null);
        // Proves the note is gone before the restore, so the later count of 1 can only be the
        // restored row.
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                null, "new_content LIKE ?", new String[] {"%passport%"}, null)) {
            assertEquals(0, cursor.getCount());
        }

        // receive side
        NotesEasyShareTransfer receiver = new NotesEasyShareTransfer();
        assertTrue(receiver.onInit(context, 3));
        assertTrue(receiver.setInfo(1, info));
        assertTrue(receiver.onInit(context, 5));
        byte[] bytes = stream.toByteArray();
        // The whole stream goes in one call, unlike the sender's 512-byte reads.
        receiver.onWrite(bytes, 0, bytes.length);
        receiver.onWriteFinish(0);
        assertTrue(receiver.onRestore(PROGRESS, 0));

        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[] {"new_content"}, "new_content LIKE ?", new String[] {"%passport%"}, null)) {
            assertEquals(1, cursor.getCount());
        }
        // scoped storage: the received picture lands in the app's own picture folder
        File received = new File(FileUtils2.getInstance(context).getSpecPicFilePath(true), picture.getName());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(received.toPath()));
    }

    @Test
    public void aStreamThatFailsToUnpackAfterTheLastWriteIsNoSuccess() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // ZipOutputStream deflates by default, so the entry's data is a deflate stream of the 100
        // zero bytes.
        try (ZipOutputStream zip = new ZipOutputStream(stream)) {
            zip.putNextEntry(new ZipEntry("easy_transfer_sp.xml"));
            zip.write(new byte[100]);
        }
        byte[] bytes = stream.toByteArray();
        // The data follows the 30-byte fixed part of the local header and the 20-byte name, at
        // index 50; 7 sets the final-block bit and block type 3, which deflate reserves.
        bytes[30 + "easy_transfer_sp.xml".length()] = 7; // the entry's data starts with a bad block type
        NotesEasyShareTransfer receiver = new NotesEasyShareTransfer();
        assertTrue(receiver.onInit(context, 3));
        // Both init calls come before any write, as on the first test's receive side; setInfo is
        // left out here.
        assertTrue(receiver.onInit(context, 5));
        receiver.onWrite(bytes, 0, bytes.length);
        receiver.onWriteFinish(0);
        // A one-element array lets the anonymous callback store the finish code, since a captured
        // local must stay effectively final.
        int[] result = {0};
        receiver.onRestore(new ProgressCallBackWithEncrypt() {
            @Override
            public void onStart(int code) {
            }

            @Override
            public void onProgressEncryptOnly(int total, long done) {
            }

            @Override
            public void onProgressEncryptNot(int total, long done) {
            }

            @Override
            public void onFinish(int code) {
                result[0] = code;
            }
        }, 0);
        // -2 is the code expected when unpacking fails after the last write; 0 would mean success.
        assertEquals(-2, result[0]);
    }
}
