/*
 * Robolectric tests for the notes list screen. Each one seeds a database through the app's content
 * resolver and opens NotesListActivity with an intent extra that chooses recycle-bin or all-notes
 * mode. It lets the main looper settle, then checks the views, the selection state or the callback
 * behaviour. Select mode is entered by clicking the title's right button and idling the looper for
 * one second. Shared setup comes from NotesHomeTest. One test changes the static
 * StaticUtils.romVersion and restores it in a finally block.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.query.QueryCallback;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.NotesTitleView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * G2: the old recycle bin (NotesListActivity with is_recycle) lists the recently deleted notes only;
 * B2: the list's select mode shows its bar.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesListActivityTest {

    /**
     * Inserts one note with the given content and has_passwd flag and a fixed curtimemillis of
     * 1000. The recycle-bin test relies on has_passwd 2 marking a note as deleted: two of its
     * three notes use it, and the bin must list exactly two.
     */
    private static void note(String content, int hasPasswd) {
        ContentValues values = new ContentValues();
        values.put("new_content", content);
        values.put("has_passwd", hasPasswd);
        values.put("curtimemillis", 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
    }

    @Test
    public void recycleBinListsTheRecentlyDeletedNotes() {
        // The database and storage are set up before any insert, so the counts below assume only
        // this test's rows exist.
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
        note("kept", 0);
        note("deleted", 2);
        note("deleted too", 2);

        // The is_recycle extra opens the activity as the recycle bin rather than the full note
        // list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class).putExtra("is_recycle", true);
        NotesListActivity bin = Robolectric.buildActivity(NotesListActivity.class, open).setup().get();
        // The list is read only after settling, since its rows arrive through the activity's query
        // callback rather than during setup.
        NotesHomeTest.settle();

        ListView list = bin.findViewById(R.id.note_list);
        // The adapter count includes header and footer rows, so both are subtracted. For example,
        // a count of 4 with one header and one footer leaves 2 notes.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        TextView tip = bin.findViewById(R.id.recently_delete_tip);
        assertTrue(tip.isShown() && tip.getText().length() > 0);
        // its select bar offers deleting and restoring only (no encrypting or sticking of deleted notes)
        ((NotesTitleView) bin.findViewById(R.id.note_title)).getRightButton().performClick();
        // Idling one second of looper time lets delayed posts run, so the select bar is in place
        // before its buttons are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bin.findViewById(R.id.note_delete).isShown() && bin.findViewById(R.id.note_move).isShown());
        assertFalse(bin.findViewById(R.id.note_encryption).isShown() || bin.findViewById(R.id.note_top).isShown());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void editButtonShowsTheSelectionBar() {
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
        note("first", 0);
        note("second", 0);
        // The isallnote extra opens the full note list instead of the recycle bin.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class).putExtra("isallnote", true);
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, open).setup().get();
        NotesHomeTest.settle();
        // the cards keep the home list's margins
        View card = list.findViewById(R.id.note_list).findViewById(R.id.note_list_card_view);
        int[] at = new int[2];
        card.getLocationInWindow(at);
        // The card's left edge in the window must equal the left margin. Its right edge must equal
        // the decor width minus the right margin.
        assertEquals(list.getResources().getDimensionPixelSize(R.dimen.note_list_view_left_margin), at[0]);
        assertEquals(list.getWindow().getDecorView().getWidth() - list.getResources().getDimensionPixelSize(R.dimen.note_list_view_right_margin), at[0] + card.getWidth());

        ((NotesTitleView) list.findViewById(R.id.note_title)).getRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the right-button click, the bottom bar and its encrypt button must both be
        // visible.
        assertTrue(list.findViewById(R.id.note_bottom_layout).isShown() && list.findViewById(R.id.note_encryption).isShown());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void aDragOverTheCardsInSelectModeChecksNoNoteAndOneDownTheCheckColumnChecksEach() {
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
        note("first", 0);
        note("second", 0);
        note("third", 0);
        // slide select is on from ROM 6 up
        StaticUtils.romVersion = 13f;
        // romVersion is static, so the finally block resets it to 0 whatever the outcome, and
        // later tests don't inherit 13.
        try {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class).putExtra("isallnote", true);
            NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, open).setup().get();
            NotesHomeTest.settle();
            ((NotesTitleView) list.findViewById(R.id.note_title)).getRightButton().performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            // a vertical drag over the middle of the cards, away from the check column, scrolls
            ListView notes = list.findViewById(R.id.note_list);
            // A child index is a list position minus the first visible position. Header count plus
            // 0 gives the first card and plus 2 the third: with one header and nothing scrolled,
            // these are children 1 and 3.
            View top = notes.getChildAt(notes.getHeaderViewsCount() - notes.getFirstVisiblePosition());
            View bottom = notes.getChildAt(notes.getHeaderViewsCount() + 2 - notes.getFirstVisiblePosition());
            // Half the list width puts the drag in the middle of the cards, away from the check
            // column.
            float x = notes.getWidth() / 2f;
            // Every event shares the same down time. Event times step 50 ms apart so each gesture
            // reads as down, move, up in order.
            long now = SystemClock.uptimeMillis();
            notes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, top.getTop() + top.getHeight() / 2f, 0));
            notes.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, bottom.getTop() + bottom.getHeight() / 2f, 0));
            notes.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, bottom.getTop() + bottom.getHeight() / 2f, 0));
            shadowOf(Looper.getMainLooper()).idle();

            // Both the ListView's checked count and the adapter's own selected ids must stay empty
            // after a scrolling drag.
            assertEquals(0, notes.getCheckedItemCount());
            NotesListAdapter adapter = (NotesListAdapter) ((HeaderViewListAdapter) notes.getAdapter()).getWrappedAdapter();
            assertTrue(adapter.getSelectedIds().isEmpty());

            // the same drag down the check column checks the three notes
            View check = ((android.view.ViewGroup) top).getChildAt(((android.view.ViewGroup) top).getChildCount() - 1);
            // The check view's window position gives an x at its horizontal centre, so the second
            // drag runs down the check column.
            int[] at = new int[2];
            check.getLocationInWindow(at);
            x = at[0] + check.getWidth() / 2f;
            // The second gesture starts at now + 200, after the first gesture's up event at now +
            // 100.
            notes.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_DOWN, x, top.getTop() + top.getHeight() / 2f, 0));
            notes.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_MOVE, x, bottom.getTop() + bottom.getHeight() / 2f, 0));
            notes.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, bottom.getTop() + bottom.getHeight() / 2f, 0));
            shadowOf(Looper.getMainLooper()).idle();
            // The drag from the first card to the third must select all three notes in the
            // adapter.
            assertEquals(3, adapter.getSelectedIds().size());
        } finally {
            StaticUtils.romVersion = 0;
        }
    }

    @Test
    public void aListResultArrivingAfterTheScreenIsLeftIsClosed() {
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class).putExtra("isallnote", true);
        // The activity is paused after setup, so the query result below arrives after the screen
        // is left.
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, open).setup().pause().get();
        // A one-column cursor with one row, _id 1, stands as the loaded result.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        cursor.addRow(new Object[]{1});
        // The private queryCallback field is read by reflection, and its onLoaded is called
        // directly with the cursor.
        ReflectionHelpers.<QueryCallback>getField(list, "queryCallback").onLoaded(cursor);
        // The activity must close a result that arrives while it is paused.
        assertTrue(cursor.isClosed());
    }

    @Test
    public void afterSelectAllAndDeselectAllAnUnpinnedNoteOffersPin() {
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
        note("plain", 0);
        // This note is inserted directly because the helper doesn't set is_stick_top. A value of 1
        // makes it pinned.
        ContentValues pinned = new ContentValues();
        pinned.put("new_content", "pinned");
        pinned.put("is_stick_top", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, pinned);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class).putExtra("isallnote", true);
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, open).setup().get();
        NotesHomeTest.settle();
        NotesTitleView title = list.findViewById(R.id.note_title);
        title.getRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the left button ignores taps within 300 ms of the last one, timed by the wall clock
        ReflectionHelpers.setField(list, "lastClickTime", 0L);
        title.getLeftButton().performClick();
        title.getLeftButton().performClick();
        ListView notes = list.findViewById(R.id.note_list);
        // the pinned note sorts first, so the plain one is the second card
        notes.performItemClick(notes.getChildAt(3 - notes.getFirstVisiblePosition()), 3, notes.getItemIdAtPosition(3));
        // Exactly one note, the unpinned one, must be selected after the item click.
        assertEquals(1, ((NotesListAdapter) ((HeaderViewListAdapter) notes.getAdapter()).getWrappedAdapter()).getSelectedCount());
        // With only an unpinned note selected, the pin button shows and the unpin button is gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.note_top).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.note_unstick).getVisibility());
    }

    @Test
    public void searchingForTextWithAnApostropheFindsTheNoteHoldingIt() {
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class).putExtra("isallnote", true);
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, open).setup().get();
        // An empty anonymous subclass is enough to hold the text that matchesKeyword checks.
        com.android.notes.notescard.NotesCardBean note = new com.android.notes.notescard.NotesCardBean() { };
        note.setNotesNoTagContent("it's raining");
        // matchesKeyword is called straight on the activity, with a keyword holding an apostrophe
        // that also appears in the note's text.
        assertTrue(list.matchesKeyword(note, "it's"));
    }
}
