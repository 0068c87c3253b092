/*
 * Seeds three notes in folder 3, one with has_passwd 0 and two with has_passwd 2. It then opens
 * RecycleBinActivity and checks that the list shows a header plus the two notes with 2. tap()
 * presses a button in a row by dispatching a down and an up to the RecyclerView, and column()
 * reads the note's row back through the provider to see what the button changed.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.setting.recyclebin.RecycleBinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** G2: the new recycle bin (RecycleBinActivity) lists the deleted notes; a row restores or deletes its note for good. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinActivityTest {

    /**
     * Each note gets its own curtimemillis and folderID 3, so a restore can be seen as folderID
     * going back to 0.
     */
    private static long note(String content, int hasPasswd, long time) {
        ContentValues values = new ContentValues();
        values.put("new_content", content);
        values.put("has_passwd", hasPasswd);
        values.put("curtimemillis", time);
        values.put("folderID", 3);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(VivoNotesContract.Note.CONTENT_URI, values));
    }

    private static int column(long id, String name) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, id), new String[]{name}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Taps the button of the row at position as a finger does: down and up over it. */
    private static void tap(RecyclerView list, int position, int buttonId) {
        // Runs 100 ms of main-looper work first, so the rows are laid out and the holder at that
        // position can be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View button = list.findViewHolderForAdapterPosition(position).itemView.findViewById(buttonId);
        int[] at = new int[2];
        int[] origin = new int[2];
        button.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The list's window position is subtracted because events dispatched to the list are read
        // in the list's own coordinates.
        float x = at[0] - origin[0] + button.getWidth() / 2f;
        float y = at[1] - origin[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        NotesHomeTest.settle();
    }

    @Test
    public void restoresAndDeletesForGoodTheTappedRow() {
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
        note("kept", 0, 3000L);
        long older = note("deleted first", 2, 1000L);
        long newer = note("deleted later", 2, 2000L);

        RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        NotesHomeTest.settle();
        RecyclerView list = (RecyclerView) bin.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        // Position 0 is the header, so the deleted notes start at position 1; the note with
        // has_passwd 0 is not listed.
        assertEquals("header and the two deleted notes", 3, list.getAdapter().getItemCount());

        // No order is assumed: the id at position 1 is read, and the other deleted note becomes
        // the second one.
        long first = list.getAdapter().getItemId(1);
        long second = first == newer ? older : newer;
        tap(list, 1, R.id.first_button);
        // The first button restores the note: has_passwd and folderID both return to 0, and the
        // list drops from 3 items to 2.
        assertEquals(0, column(first, "has_passwd"));
        assertEquals(0, column(first, "folderID"));
        assertEquals(2, list.getAdapter().getItemCount());

        tap(list, 1, R.id.second_button);
        assertEquals(2, column(second, "dirty"));
        // The second button on the remaining row sets the note's dirty column to 2. The list then
        // shows nothing, not even the header.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
