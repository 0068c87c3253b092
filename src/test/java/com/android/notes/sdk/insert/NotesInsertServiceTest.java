/*
 * Binds the insert service in-process and drives it through its AIDL interface. The result comes
 * back as JSON through an InsertCallback. A phone-meeting record given as JSON is stored as a note
 * and read back through the notes provider. An unknown app id is refused by both the insert and
 * the limit query. When privacy consent is uninitialised, a privacy check either answers false or
 * opens the privacy request screen, depending on its flag.
 */
package com.android.notes.sdk.insert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.PrivacyUtils;

import insertapi.INotesInsert;
import insertapi.InsertCallback;
import insertapi.PrivacyCallback;
import inserthandler.InsertHandlerRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P4: an app known by its app id inserts a phone-meeting record as a note. */
@RunWith(RobolectricTestRunner.class)
public class NotesInsertServiceTest {

    private INotesInsert bind() {
        NotesInsertService service = Robolectric.buildService(NotesInsertService.class).create().get();
        return INotesInsert.Stub.asInterface(service.onBind(new Intent()));
    }

    /**
     * Keeps the last JSON string the service passed back; the tests read it right after each call,
     * so the callback must run before that call returns.
     */
    private static class Result extends InsertCallback.Stub {
        String json;

        @Override
        public void onResult(String result) {
            json = result;
        }
    }

    @Test
    public void aPhoneMeetingIsSavedAsANote() throws Exception {
        Bundle bundle = new Bundle();
        // The record has a title, a summary object holding its own "summary" field, and a "text"
        // array whose items carry their words under "c".
        bundle.putString("data", "{\"title\":\"Call with Ann\",\"summary\":{\"summary\":\"Budget agreed\"},"
                + "\"text\":[{\"c\":\"Hello Ann\"}]}");
        Result result = new Result();

        bind().convertToNote(InsertHandlerRegistry.APP_ID_PHONE_MEETING, 1, bundle, result);

        // The reply holds a "code", which is 0 on success, and the "noteId" of the new row.
        JSONObject json = new JSONObject(result.json);
        assertEquals(0, json.getInt("code"));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VivoNotesContract.CONTENT_URI,
                new String[]{VivoNotesContract.Note.NOTE_TITLE, VivoNotesContract.Note.NEW_CONTENT},
                VivoNotesContract.Note.ID + "=?", new String[]{json.getString("noteId")}, null)) {
            assertEquals(true, c.moveToFirst());
            assertEquals("Call with Ann", c.getString(0));
            // The stored content is the summary followed by each text item, joined by newlines:
            // "Budget agreed" + "\n" + "Hello Ann".
            assertEquals("Budget agreed\nHello Ann", c.getString(1));
        }
    }

    @Test
    public void anUnknownAppIdIsRefused() throws Exception {
        INotesInsert insert = bind();
        Result result = new Result();

        // No handler is registered under app id 99.
        insert.convertToNote(99, 1, new Bundle(), result);

        assertEquals(10004, new JSONObject(result.json).getInt("code"));
        // getNotesLimit returns its JSON directly instead of through a callback, and the unknown
        // id gives the same code 10004.
        assertEquals(10004, new JSONObject(insert.getNotesLimit(99, 1)).getInt("code"));
    }

    @Test
    public void withoutConsentThePrivacyRequestScreenIsOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Puts consent in its uninitialised state before the service is bound, so both checks
        // below find no consent.
        PrivacyUtils.setAuthState(app, PrivacyUtils.AuthState.UNINITIALIZED);
        Boolean[] granted = {null};
        PrivacyCallback callback = new PrivacyCallback.Stub() {
            @Override
            public void onResult(boolean g) {
                granted[0] = g;
            }
        };
        INotesInsert insert = bind();

        // With the flag false the callback gets false and no screen is opened.
        insert.checkPrivacy(false, callback);
        assertEquals(Boolean.FALSE, granted[0]);

        // With the flag true the service starts PrivacyRequestActivity instead; the shadow
        // application records that start.
        insert.checkPrivacy(true, callback);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PrivacyRequestActivity.class.getName(), started.getComponent().getClassName());
    }
}
