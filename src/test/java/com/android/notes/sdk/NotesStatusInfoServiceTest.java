/*
 * Binds the status service in-process and checks that, with no activity started in the test, it
 * does not report the meeting-notes screen as being in front.
 */
package com.android.notes.sdk;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkapi.IStatusInfo;

/** P6: another app asks whether the meeting-notes screen is in front. */
@RunWith(RobolectricTestRunner.class)
public class NotesStatusInfoServiceTest {

    @Test
    public void meetingNotesAreNotInFrontWhenNoScreenIsOpen() throws Exception {
        NotesStatusInfoService service = Robolectric.buildService(NotesStatusInfoService.class).create().get();
        // In the same process asInterface returns the service's own stub, so the query below is a
        // direct call.
        IStatusInfo info = IStatusInfo.Stub.asInterface(service.onBind(new Intent()));

        assertFalse(info.isForegroundMeetingNotes());
    }
}
