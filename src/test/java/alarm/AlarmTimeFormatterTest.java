/*
 * Robolectric test that stores a pending reminder note through the notes content provider and runs
 * the boot-time rescheduling. It then cancels by the note's pending id and expects the shadow
 * AlarmManager to hold no scheduled alarm.
 */
package alarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;

import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmTimeFormatterTest {

    @Test
    public void aReminderScheduledAgainAfterABootIsCancelledByItsNotesPendingId() {
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("new_content", "call the dentist");
        // The alarm time is one hour (3,600,000 ms) after the current time.
        values.put("alarmtime", System.currentTimeMillis() + 3600_000L);
        values.put("state", 1);
        // This is the id later given to cancelAlarm, so the test passes only if the rescheduled
        // alarm can be cancelled by it.
        values.put("alarm_pending_id", 7);
        context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);

        AlarmTimeFormatter.initBootTask();
        AlarmTimeFormatter.cancelAlarm(7);

        assertTrue(shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }
}
