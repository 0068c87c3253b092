/*
 * Follows the add-to-existing-note share path end to end. A note is inserted through the note
 * provider, the selector's dialog item 1 starts the list activity, then the first folder row and
 * the first note are clicked. The editor intent must carry the shared text, the note's id and the
 * exists flag. settle alternates idling the main looper with real sleeps, so background loads can
 * post their results back to the main thread.
 */
package com.android.notes.share.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.EditWidget;
import com.android.notes.R;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.PrivacyUtils;
import com.torviria.widget.dialog.VDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** J2: text shared from another app, "add to existing note" picked, then a note of the list: the editor gets that note and the text. */
@RunWith(RobolectricTestRunner.class)
public class SelectorNoteListFragmentTest {

    /**
     * Ten rounds of 50 ms of looper time and 50 ms of wall time, about half a second of each, then
     * a final idle to run anything posted last.
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the thread's interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedNoteGetsTheSharedText() {
        PrivacyUtils.setAuthState(RuntimeEnvironment.getApplication(), PrivacyUtils.AuthState.FULL_MODE);
        // The singleton is reset and the provider registered under "com.provider.notes", so the
        // insert below goes into a fresh database.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.NEW_CONTENT, "old words");
        values.put(VivoNotesContract.Note.CURTIMEMILLIS, 1000L);
        // parseId reads the id from the last path segment of the returned uri; it is compared
        // later with the editor intent's "id" extra.
        long noteId = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(VivoNotesContract.Note.CONTENT_URI, values));

        Intent share = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), SelectorActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, share).setup().get();
        settle();
        ((VDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        // The selector's started intent is fed straight into the list activity it names.
        Intent toList = shadowOf(selector).getNextStartedActivity();
        SelectorListActivity list = Robolectric.buildActivity(SelectorListActivity.class, toList).setup().get();
        settle();
        // the default folder shows as the folder lists show it, not by its stored name
        assertEquals("Uncategorized", ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(1));
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        settle();
        RecyclerView notes = list.findViewById(R.id.rv_notes_list);
        // The only inserted note sits at position 0 of the notes list.
        notes.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditWidget.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, edit.getAction());
        assertEquals("shared words", edit.getStringExtra(Intent.EXTRA_TEXT));
        // The default of -1 makes a missing id extra fail the comparison.
        assertEquals(noteId, edit.getLongExtra("id", -1));
        assertTrue(edit.getBooleanExtra("key_share_note_exist", false));
        assertTrue(list.isFinishing());
    }
}
