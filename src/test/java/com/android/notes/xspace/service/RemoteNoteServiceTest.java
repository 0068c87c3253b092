/*
 * Drives RemoteNoteService through its binder the way a sender would. It writes note JSON to a
 * temp file, opens the file read-only as a ParcelFileDescriptor, and calls transferData with a
 * callback that records success or failure. The first call must add a notes row whose id matches
 * the callback's result. After cancelAllTask, the next call must fail with code 10006. A latch in
 * the callback lets the test wait for work the service may finish off the calling thread.
 */
package com.android.notes.xspace.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import com.android.notes.common.NoteTransferService;
import com.android.notes.common.TransferCallback;
import com.android.notes.db.VivoNotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J7: the second space sends a note file to the main space's transfer service; the note lands in
 * the notes table and the sender hears its new id. After cancelAllTask the service refuses files.
 * The file comes as a parcel file (the copy the host can read here).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteNoteServiceTest {

    /**
     * The file is fully written and closed before it is opened, so the descriptor sees the whole
     * JSON.
     */
    private static ParcelFileDescriptor noteFile(String json) throws Exception {
        File file = File.createTempFile("xspace", ".json", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Extends the generated Stub so the object can go to the service as a callback binder; either
     * outcome counts the latch down once, so one await covers both.
     */
    private static class Result extends TransferCallback.Stub {
        final CountDownLatch done = new CountDownLatch(1);
        String success;
        int failCode;

        @Override
        public void onSuccess(String key, int type, String result) {
            // The result string is kept so the test can compare it with the new row's id.
            success = result;
            done.countDown();
        }

        @Override
        public void onFail(int errorCode, String errorMsg, String extra) {
            // Only the error code is kept; the message and the extra are ignored.
            failCode = errorCode;
            done.countDown();
        }
    }

    @Test
    public void aReceivedNoteFileBecomesANoteRowAndCancelRefusesTheNext() throws Exception {
        RemoteNoteService service = Robolectric.buildService(RemoteNoteService.class).create().get();
        // On a binder from the same process, asInterface returns the local service object, so the
        // calls below run the service code directly.
        NoteTransferService binder = NoteTransferService.Stub.asInterface(service.onBind(new Intent()));

        Result first = new Result();
        binder.transferData(noteFile("{\"_id\":5,\"content\":\"moved from the second space\"}"),
                "note-5", "note", 0, 1, true, first);
        // The five-second wait fails the test if neither callback arrives.
        assertTrue(first.done.await(5, TimeUnit.SECONDS));
        // The row is found by new_content, so the JSON's content is expected to land in that
        // column; the JSON's _id of 5 is not checked.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                VivoNotesContract.Note.CONTENT_URI, new String[] {"_id"}, "new_content = ?",
                new String[] {"moved from the second space"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(String.valueOf(cursor.getLong(0)), first.success);
        }

        binder.cancelAllTask();
        Result second = new Result();
        binder.transferData(noteFile("{\"content\":\"too late\"}"), "note-6", "note", 0, 1, true, second);
        // The fail code is read without waiting, so the refusal has to reach the callback before
        // transferData returns.
        assertEquals(10006, second.failCode);
    }
}
