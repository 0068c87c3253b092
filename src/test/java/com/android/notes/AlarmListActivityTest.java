package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.cardview.widget.CardView;

import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** D4: the folder tab's reminder entry opens the reminder list, which shows the notes that have a reminder, and only those. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListActivityTest {

    private static void note(Context context, String content, long alarmTime) {
        ContentValues values = new ContentValues();
        values.put("new_content", content);
        values.put("alarmtime", alarmTime);
        values.put("has_alarm", alarmTime > 0 ? 1 : 0);
        values.put("state", alarmTime > System.currentTimeMillis() ? 1 : 0);
        values.put("has_passwd", 0);
        context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void listsOnlyNotesWithAReminder() {
        NotesHomeTest.freshDatabase();
        Context context = RuntimeEnvironment.getApplication();
        NotesHomeTest.useScopedStorage();
        note(context, "dentist", System.currentTimeMillis() + 3600000L);
        note(context, "old reminder", System.currentTimeMillis() - 3600000L);
        note(context, "no reminder", 0);

        AlarmListActivity activity = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        NotesHomeTest.settle();

        ListView list = activity.findViewById(R.id.note_list);
        // Rows of type 0 and 1 are notes (future and past reminders); type 2 rows are section headers.
        int notes = 0;
        int row = -1; // the first shown note's row (the list opens at today's section)
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            if (type == 0 || type == 1) {
                notes++;
                row = row < 0 && i >= list.getFirstVisiblePosition() ? i : row;
            }
        }
        assertEquals(2, notes);

        // Edit: the rows slide into select mode (the section headers stay as they are), Select all replaces Back
        activity.titleView.getRightButton().performClick();
        NotesHomeTest.settle();
        assertEquals(activity.getString(R.string.title_select_all), activity.titleView.getLeftButton().getText().toString());
        assertEquals(null, activity.titleView.getLeftButton().getCompoundDrawablesRelative()[0]); // no back icon under it

        // Tapping a note ticks it: its row's check mark changes to the ticked look, and back when tapped again
        NoteListItem item = (NoteListItem) list.getChildAt(row - list.getFirstVisiblePosition());
        ImageView check = (ImageView) item.getChildAt(item.getChildCount() - 1);
        list.performItemClick(item, row, list.getItemIdAtPosition(row));
        assertTrue(item.isChecked());
        assertEquals(View.VISIBLE, check.getVisibility());
        assertTrue(check.getDrawable().getIntrinsicHeight() >= 16); // a mark the eye finds, not a speck (mdpi: px = dp)
        Drawable ticked = check.getDrawable().getCurrent();
        list.performItemClick(item, row, list.getItemIdAtPosition(row));
        assertNotSame(ticked, check.getDrawable().getCurrent());
    }

    @Test
    public void folderTabEntryOpensTheReminderList() {
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
        note(RuntimeEnvironment.getApplication(), "dentist", System.currentTimeMillis() + 3600000L);
        Notes notes = Robolectric.buildActivity(Notes.class).setup().get();
        NotesHomeTest.settle();

        ListView folders = notes.findViewById(R.id.note_folder_list);
        CardView entry = (CardView) folders.getAdapter().getView(folders.getAdapter().getCount() - 1, null, folders);
        entry.performClick();

        assertEquals(AlarmListActivity.class.getName(),
                shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
    }
}
