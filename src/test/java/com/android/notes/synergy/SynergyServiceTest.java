package com.android.notes.synergy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.synergy.abstraction.IActionCustomer;
import com.android.notes.synergy.bean.SynergyNoteInfo;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * O1: a note the paired device sends reaches the service's callback and is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SynergyServiceTest {

    @SuppressWarnings("unchecked")
    @Test
    public void aReceivedNoteIsSaved() throws Exception {
        // The helper is a process-wide singleton: a fresh one opens this test's own database.
        Field instance = NoteDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        SynergyService service = Robolectric.buildService(SynergyService.class).create().get();
        Field field = SynergyService.class.getDeclaredField("mSynergyReceiveCallback");
        field.setAccessible(true);
        IActionCustomer<NoteInfo, Integer> callback = (IActionCustomer<NoteInfo, Integer>) field.get(service);
        // the note as the link hands it on: read back from what the paired device sent
        SynergyNoteInfo sent = new SynergyNoteInfo();
        sent.guid = "pc-note-1";
        sent.setContentForDB("written on the pc");
        NoteInfo note = SynergyNoteUtils.recoverNoteInfo(sent);

        callback.onAction(note, SynergyConstants.Action.ON_NOTE_RECEIVE);

        int count = 0;
        for (int i = 0; i < 100 && count == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VivoNotesContract.CONTENT_URI,
                    new String[]{VivoNotesContract.Note.NEW_CONTENT}, null, null, null)) {
                count = c == null ? 0 : c.getCount();
                if (count > 0) {
                    c.moveToFirst();
                    assertEquals("written on the pc", c.getString(0));
                }
            }
        }
        assertEquals(1, count);
    }
}
