/*
 * Binds the note-conversion service in-process and acts as a client app through a faked calling
 * uid. It registers a result callback, converts a title and text into a note and reads the stored
 * row back through the notes provider. It also checks that a callback registered under a package
 * the caller does not own, or called with missing arguments, is refused with -10001.
 */
package com.android.notes.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.android.notes.db.VivoNotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import sdkapi.IConvertCallback;
import sdkapi.INoteConvert;

/** P5: another app registers its callback and has a text saved as a note. */
@RunWith(RobolectricTestRunner.class)
public class NotesConvertServiceTest {
    /**
     * The uid the faked client calls from; callAs maps it to a package name.
     */
    private static final int CLIENT_UID = 10123;

    /**
     * The service is built through its lifecycle, and asInterface on its in-process binder gives
     * back the local stub, so every AIDL call below runs directly on the test thread.
     */
    private INoteConvert bind() {
        NotesConvertService service = Robolectric.buildService(NotesConvertService.class).create().get();
        return INoteConvert.Stub.asInterface(service.onBind(new Intent()));
    }

    /**
     * Ties the uid to a package in the shadow package manager and makes Binder report that uid as
     * the caller, so the service can match the package a call names against the real caller.
     */
    private void callAs(String clientPackage) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(CLIENT_UID, clientPackage);
        ShadowBinder.setCallingUid(CLIENT_UID);
    }

    @Test
    public void convertedTextIsSavedAndTheClientIsTold() throws Exception {
        INoteConvert convert = bind();
        // One-element arrays let the anonymous callback write results that the test reads
        // afterwards.
        int[] code = {-1};
        String[] noteId = {null};
        callAs("com.example.client");
        convert.registerCallback("com.example.client", new IConvertCallback.Stub() {
            @Override
            public void onConvertResult(int c, String id) {
                code[0] = c;
                noteId[0] = id;
            }
        });

        // The return code is 0 on success; the callback must already have fired by the time this
        // call returns, since its values are checked right after.
        assertEquals(0, convert.convertToNote("com.example.client", "Trip", "passport, tickets"));

        assertEquals(0, code[0]);
        assertNotNull(noteId[0]);
        // The id handed to the callback is the note's row id, so the note can be found by it in
        // the notes provider.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VivoNotesContract.CONTENT_URI,
                new String[]{VivoNotesContract.Note.NOTE_TITLE, VivoNotesContract.Note.NEW_CONTENT},
                VivoNotesContract.Note.ID + "=?", new String[]{noteId[0]}, null)) {
            assertEquals(true, c.moveToFirst());
            assertEquals("Trip", c.getString(0));
            assertEquals("passport, tickets", c.getString(1));
        }
    }

    @Test
    public void aCallbackCannotBeRegisteredUnderAnotherAppsPackage() throws Exception {
        INoteConvert convert = bind();
        callAs("com.example.other");
        // The caller's uid maps to "com.example.other", but the callback is claimed for
        // "com.example.client", so the registration is refused.
        assertEquals(-10001, convert.registerCallback("com.example.client", new IConvertCallback.Stub() {
            @Override
            public void onConvertResult(int c, String id) {
            }
        }));
    }

    @Test
    public void missingArgumentsAreRefused() throws Exception {
        INoteConvert convert = bind();
        // A null package and callback, an empty package and a null text each give the same refusal
        // code.
        assertEquals(-10001, convert.registerCallback(null, null));
        assertEquals(-10001, convert.unregisterCallback(""));
        assertEquals(-10001, convert.convertToNote("com.example.client", "t", null));
    }
}
