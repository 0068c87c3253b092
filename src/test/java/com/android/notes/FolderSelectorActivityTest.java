/*
 * Tests the older folder picker, FolderSelectorActivity, on a fresh database holding two folders:
 * "work" with create_time 2000 and "home" with 1000, so work is the newer. setUp keeps work's id.
 * open() starts the picker with a folderid extra and settles pending work. One test clicks a list
 * row and reads the result intent. The other drives the create dialog with a taken name and then a
 * new one.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** B2, the older folder picker: it lists the folders and returns the one picked, or one just created. */
@RunWith(RobolectricTestRunner.class)
public class FolderSelectorActivityTest {
    /**
     * Row id of the "work" folder, parsed from the URI its insert returned.
     */
    private long workId;

    @Before
    public void setUp() {
        NotesHomeTest.freshDatabase();
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Folder.FOLDERNAME, "work");
        values.put("create_time", 2000L);
        workId = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(VivoNotesContract.Folder.CONTENT_URI, values));
        // The same ContentValues is reused; both keys are overwritten, so the second row holds
        // only home's values.
        values.put(VivoNotesContract.Folder.FOLDERNAME, "home");
        values.put("create_time", 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Folder.CONTENT_URI, values);
    }

    private FolderSelectorActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderSelectorActivity.class)
                .putExtra("folderid", 0L);
        FolderSelectorActivity activity = Robolectric.buildActivity(FolderSelectorActivity.class, intent).setup().get();
        // Settling lets the folder list load before a test touches it.
        NotesHomeTest.settle();
        return activity;
    }

    /**
     * Sleeps 750 ms, just past the 700 ms debounce; on interrupt it restores the thread's flag
     * instead of dropping it.
     */
    private static void waitOutDebounce() {
        try {
            Thread.sleep(750);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void returnsThePickedFolder() {
        FolderSelectorActivity activity = open();
        ListView list = activity.findViewById(R.id.note_folder_list);
        // the default folder, then the newest folder first
        list.performItemClick(null, 1, 1);
        // Position 1 is "work"; the picker answers RESULT_OK with work's id and name and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(workId, result.getLongExtra("selectFolderID", -1));
        assertEquals("work", result.getStringExtra("selectFolderName"));
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void returnsAFolderCreatedInItAndRefusesATakenName() {
        FolderSelectorActivity activity = open();
        activity.showCreateFolderDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.folderName_editText);
        // the create button waits out its 700 ms debounce (wall-clock time)
        waitOutDebounce();
        name.setText("work");
        // "work" already exists, so this click must be refused and the picker must stay open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(false, activity.isFinishing());

        waitOutDebounce();
        name.setText("travel");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This result comes from the second click, with the new name "travel".
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("travel", result.getStringExtra("selectFolderName"));
        long created = result.getLongExtra("selectFolderID", -1);
        // Reading the row by the returned id shows the folder was inserted, not only reported.
        try (android.database.Cursor c = activity.getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI,
                new String[]{"folder_name"}, "_id=?", new String[]{String.valueOf(created)}, null)) {
            c.moveToFirst();
            assertEquals("travel", c.getString(0));
        }
    }
}
