/*
 * Each test resets the NoteDBHelper singleton, registers NoteProvider and seeds rows. It routes
 * bindService for RemoteNoteService to a binder from a real instance, so the move-out writes into
 * the same database. It then gets XSpaceResetNotesService's binder and starts moveOutNotes with a
 * listener that records each call as "progress/total:code" and opens a latch on any code other
 * than 1. The main looper is pumped until that latch opens or the loop runs out. The first test
 * checks the progress sequence and the row counts; the second checks that a cancel sent before the
 * run does not stop it.
 */
package com.android.notes.xspace.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import moveout.MoveOutProgressListener;
import moveout.MoveOutService;

/**
 * J7, move-out half: the system's XSpace component asks the second space to move its notes out;
 * each note and to-do goes through the main space's transfer service and lands there, and the
 * caller hears the progress and then "all moved" (code 2).
 */
@RunWith(RobolectricTestRunner.class)
public class XSpaceResetNotesServiceTest {

    /**
     * Counts the rows of the given uri that match a one-argument selection; a null projection asks
     * for all columns, and try-with-resources closes the cursor.
     */
    private static int count(Uri uri, String selection, String arg) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                uri, null, selection, new String[] {arg}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void theNotesAndToDosMoveOutAndTheCallerHearsAllMoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fresh database: the helper is a process singleton that outlives earlier tests
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        // Registers the provider under the authority com.provider.notes, so the content resolver
        // sends queries for that authority to it.
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        ContentValues note = new ContentValues();
        note.put("content", "__END_OF_CONTENT___TAG_OF_NORMAL_passport__END_OF_CONTENT__");
        // The count at the end matches on new_content only, so "passport" is the value the moved
        // copy is found by.
        note.put("new_content", "passport");
        note.put("curtimemillis", 1_700_000_000_000L);
        app.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, note);
        ContentValues toDo = new ContentValues();
        toDo.put("content", "water the plants");
        app.getContentResolver().insert(VivoNotesContract.ToDo.CONTENT_URI, toDo);

        // The main space's transfer service answers the bind (here in the same process and database).
        ComponentName transfer = new ComponentName(app, RemoteNoteService.class);
        // Any bindService call for an intent naming RemoteNoteService gets this component and
        // binder, so the mover reaches a real transfer service inside the test process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(transfer), transfer,
                Robolectric.buildService(RemoteNoteService.class).create().get().onBind(new Intent()));

        final List<String> heard = new ArrayList<>();
        final CountDownLatch ended = new CountDownLatch(1);
        MoveOutService mover = MoveOutService.MoveOutServiceStub.asInterface(
                Robolectric.buildService(XSpaceResetNotesService.class).create().get().onBind(new Intent()));
        // Code 1 reports progress, and any other code is taken as the end of the run, so the latch
        // opens on the final report.
        mover.moveOutNotes(new MoveOutProgressListener.Stub() {
            @Override
            public void onProgress(int progress, int total, int code) {
                heard.add(progress + "/" + total + ":" + code);
                if (code != 1) {
                    ended.countDown();
                }
            }
        });
        // The loop runs at most 200 rounds of idling plus a 50ms wait, about ten seconds in all.
        // Work posted to the main thread runs only while the looper is idled, so waiting alone
        // would never finish the run.
        for (int i = 0; i < 200 && ended.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ended.await(50, TimeUnit.MILLISECONDS);
        }

        // Two rows, one note and one to-do, give a total of 2: one code-1 call per row, then a
        // final 2/2 with code 2.
        assertEquals("[1/2:1, 2/2:1, 2/2:2]", heard.toString());
        // Source and destination share one database here, so each row is counted twice: the
        // original and the copy made through the transfer service.
        assertEquals(2, count(VivoNotesContract.Note.CONTENT_URI, "new_content = ?", "passport"));
        assertEquals(2, count(VivoNotesContract.ToDo.CONTENT_URI, "content = ?", "water the plants"));
    }

    @Test
    public void aCancelFromAnEarlierRunDoesNotStopTheNextOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Same database reset, provider and transfer binding as the first test, with a single
        // to-do as the only row.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        ContentValues toDo = new ContentValues();
        toDo.put("content", "call the bank");
        app.getContentResolver().insert(VivoNotesContract.ToDo.CONTENT_URI, toDo);
        ComponentName transfer = new ComponentName(app, RemoteNoteService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(transfer), transfer,
                Robolectric.buildService(RemoteNoteService.class).create().get().onBind(new Intent()));
        MoveOutService mover = MoveOutService.MoveOutServiceStub.asInterface(
                Robolectric.buildService(XSpaceResetNotesService.class).create().get().onBind(new Intent()));

        // a cancel left over from an earlier run
        mover.cancelResetNotes();
        final List<String> heard = new ArrayList<>();
        final CountDownLatch ended = new CountDownLatch(1);
        // Same listener as the first test; the cancel above comes before this call, so it belongs
        // to no running move-out.
        mover.moveOutNotes(new MoveOutProgressListener.Stub() {
            @Override
            public void onProgress(int progress, int total, int code) {
                heard.add(progress + "/" + total + ":" + code);
                if (code != 1) {
                    ended.countDown();
                }
            }
        });
        // Same looper pumping as the first test, capped at about ten seconds.
        for (int i = 0; i < 200 && ended.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ended.await(50, TimeUnit.MILLISECONDS);
        }

        // One row gives 1/1 with code 1 and then 1/1 with code 2; this full sequence shows the
        // earlier cancel did not carry over into this run.
        assertEquals("[1/1:1, 1/1:2]", heard.toString());
    }
}
