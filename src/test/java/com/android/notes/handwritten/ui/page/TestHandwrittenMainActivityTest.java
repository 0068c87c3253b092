/*
 * Drives the handwriting main activity end to end under Robolectric with native graphics, so that
 * stored thumbnails decode to real pixels. Notebooks are written through NoteSaver before the
 * activity starts, and the main looper is drained after each step that posts work. The first test
 * finds the stored notebook's row and checks its thumbnail pixel. It then counts the editor
 * fragments created when the row is tapped, puts a list back and taps the new button, comparing
 * note-row counts before and after. The second test recreates the activity and counts list
 * fragments.
 */
package com.android.notes.handwritten.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The notebook list (HandwrittenListFragment in TestHandwrittenMainActivity): the stored notebooks
 * with their first page's thumbnail; a tap opens one in the editor, whose toolbar fits the screen,
 * the new button a new one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestHandwrittenMainActivityTest {

    /**
     * Runs every task queued on the main looper, so that posted loads and fragment work finish
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saves a one-page vertical notebook: first the page's 15x20 thumbnail filled with the given
     * colour, then the page record. The assertion stops the test here if the record is not
     * written.
     */
    private static NoteHandwrittenBean storeNotebook(String title, int color) {
        NoteSaver saver = new NoteSaver(RuntimeEnvironment.getApplication());
        NoteHandwrittenBean bean = new NoteHandwrittenBean(title, "");
        bean.setNewFlag(true);
        HandwrittenNote note = new HandwrittenNote(HandwrittenNote.ORIENTATION_VERTICAL);
        note.setTitle(title);
        // nanoTime keeps the page id distinct if this helper is called more than once.
        HandwrittenPage page = new HandwrittenPage("page" + System.nanoTime());
        note.addPage(0, page);
        Bitmap thumbnail = Bitmap.createBitmap(15, 20, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(color);
        saver.saveThumbnailFile(note.getGuid(), page, thumbnail, false);
        assertTrue(saver.updatePageRecord(bean, note, page, 0));
        return bean;
    }

    private static Fragment shown(TestHandwrittenMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    /**
     * Counts the rows the notes content provider returns for its main URI; try-with-resources
     * closes the cursor even when the count throws.
     */
    private static int countNotes() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(VivoNotesContract.Note.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void listShowsTheNotebooksAndOpensOneOrANewOneInTheEditor() {
        NoteHandwrittenBean stored = storeNotebook("Sketches", Color.RED);
        ActivityController<TestHandwrittenMainActivity> controller =
                Robolectric.buildActivity(TestHandwrittenMainActivity.class, new Intent()).setup();
        TestHandwrittenMainActivity activity = controller.get();
        idle();
        RecyclerView list = activity.findViewById(R.id.handwritten_note_list);
        // Measuring and laying out binds the visible rows, so findViewHolderForAdapterPosition
        // returns holders rather than null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = null;
        // Keeps the last row whose title reads Sketches; a missing row leaves row null and fails
        // the next assertion.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if ("Sketches".contentEquals(((TextView) holder.itemView.findViewById(R.id.handwritten_note_title)).getText())) {
                row = holder;
            }
        }
        assertNotNull(row);
        ImageView thumbnail = row.itemView.findViewById(R.id.handwritten_note_thumbnail);
        // Pixel (3, 3) lies inside the 15x20 thumbnail, so reading red shows the stored file is
        // what the row displays.
        assertEquals(Color.RED, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(3, 3));

        int notes = countNotes();
        // A one-element array lets the anonymous callback increment a count that the test reads
        // afterwards.
        int[] editors = new int[1];
        // Passing false limits the callback to fragments of this manager, not of its child
        // managers.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                editors[0] += f instanceof HandwrittenNoteEditorFragment ? 1 : 0;
            }
        }, false);
        row.itemView.performClick();
        idle();
        HandwrittenNoteEditorFragment editor = (HandwrittenNoteEditorFragment) shown(activity);
        assertEquals(stored.getGuid(), editor.viewModel.noteRef.get().getGuid());
        // one editor: a second one's pause would save its empty canvas over the page
        assertEquals(1, editors[0]);
        View addPage = activity.findViewById(R.id.handwritten_editor_add_page);
        // Compares the button's right edge with its parent's width, so any overflow past the
        // screen fails the test.
        assertTrue("the toolbar runs off the screen", addPage.getRight() <= ((View) addPage.getParent()).getWidth());

        // Puts a fresh list back in the container; commitNow applies it at once, so the new button
        // below exists before it is clicked.
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_view, new listpage.HandwrittenListFragment()).commitNow();
        activity.findViewById(R.id.handwritten_note_new).performClick();
        idle();
        HandwrittenNoteEditorFragment created = (HandwrittenNoteEditorFragment) shown(activity);
        assertTrue(created.noteBean.isNewFlag());
        // opening a notebook adds no row of its own
        assertEquals(notes, countNotes());
        // Takes the activity through pause, stop and destroy, so that the editor's pause runs
        // before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void recreatedActivityShowsOneList() {
        ActivityController<TestHandwrittenMainActivity> controller =
                Robolectric.buildActivity(TestHandwrittenMainActivity.class, new Intent()).setup();
        controller.recreate();
        idle();
        int lists = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            lists += f instanceof listpage.HandwrittenListFragment ? 1 : 0;
        }
        assertEquals(1, lists);
        controller.pause().stop().destroy();
    }
}
