/*
 * Tests NoteCommonActivity on handwritten notebooks stored through the editor's NoteSaver.
 * storeNotebook writes a two-page notebook with red and blue thumbnails, and open() starts the
 * activity with come_type "review_handwritten_note" and the bean as the note extra. Every opened
 * controller is kept so it can be destroyed after each test. pages() lays out the RecyclerView so
 * its view holders exist to be checked. The tests cover the title row and thumbnails, the edit
 * button's launch, a rename seen in the notes row, in the notebook store and on reopening, and two
 * other come_type values.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.handwritten.ui.page.HandwrittenEditActivity;
import com.android.notes.view.NoteMaskView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import handwritingstore.HandwrittenNoteStore;

/**
 * The notebook's page preview, opened as the share picker and the lists open it (NoteCommonActivity
 * with come_type): a stored notebook shows its title and each page's thumbnail, the edit button
 * opens it in the editor, and a new title given in the rename dialog is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteCommonActivityTest {

    /**
     * Runs everything queued on the main looper, including loads posted during setup.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A notebook of two pages stored by the editor's saver, each page with a coloured thumbnail. */
    private static NoteHandwrittenBean storeNotebook(String title) {
        NoteSaver saver = new NoteSaver(RuntimeEnvironment.getApplication());
        NoteHandwrittenBean bean = new NoteHandwrittenBean(title, "");
        bean.setNewFlag(true);
        HandwrittenNote note = new HandwrittenNote(HandwrittenNote.ORIENTATION_VERTICAL);
        note.setTitle(title);
        note.setPaper(new HandwrittenNote.Paper(0, 60, 80));
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            // Adding System.nanoTime to the index keeps page ids from colliding with pages stored
            // by earlier calls in the same process.
            HandwrittenPage page = new HandwrittenPage("page" + i + System.nanoTime());
            note.addPage(i, page);
            Bitmap thumbnail = Bitmap.createBitmap(15, 20, Bitmap.Config.ARGB_8888);
            // Each thumbnail is one solid colour, so any pixel tells which page it belongs to: red
            // is the first, blue the second.
            thumbnail.eraseColor(colors[i]);
            // Both saver calls report success as a boolean; asserting them makes a failed store
            // fail here, not later as a missing row. The thumbnail file is written before the page
            // record.
            assertTrue(saver.saveThumbnailFile(note.getGuid(), page, thumbnail, false));
            assertTrue(saver.updatePageRecord(bean, note, page, i));
        }
        // The bean is what callers use later: its guid to match the editor's intent and to read
        // the store, its id as a notes row id.
        return bean;
    }

    private final List<ActivityController<NoteCommonActivity>> opened = new ArrayList<>();

    private NoteCommonActivity open(NoteHandwrittenBean bean) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.android.notes.NoteCommonActivity")
                .putExtra("come_type", "review_handwritten_note").putExtra("note", bean);
        ActivityController<NoteCommonActivity> controller = Robolectric.buildActivity(NoteCommonActivity.class, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<NoteCommonActivity> controller : opened) {
            // Runs each screen down through pause, stop and destroy in lifecycle order, then idles
            // so teardown work finishes.
            controller.pause().stop().destroy();
        }
        idle();
    }

    private static RecyclerView pages(NoteCommonActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The plain numbers act as measure specs with no mode bits, that is UNSPECIFIED. The 1080
        // by 1920 layout then binds holders, so findViewHolderForAdapterPosition returns them.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void storedNotebookShowsItsPagesAndOpensInTheEditor() {
        // Storage is reported mounted before the notebook is stored or opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NoteHandwrittenBean bean = storeNotebook("Trip");
        NoteCommonActivity activity = open(bean);
        RecyclerView list = pages(activity);

        // the title row, then one image per page with that page's thumbnail
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 0 is the title row, a TextView showing the stored title.
        assertEquals("Trip", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        // Position 2 is the second page, whose thumbnail was filled blue.
        ImageView second = (ImageView) list.findViewHolderForAdapterPosition(2).itemView;
        Bitmap shown = ((BitmapDrawable) second.getDrawable()).getBitmap();
        // One pixel is enough: a blue pixel shows the second page's own thumbnail was loaded.
        assertEquals(Color.BLUE, shown.getPixel(5, 5));

        activity.findViewById(R.id.edit_btn).performClick();
        // The edit button must start HandwrittenEditActivity carrying a bean with the same guid.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(HandwrittenEditActivity.class.getName(), started.getComponent().getClassName());
        NoteHandwrittenBean opened = started.getParcelableExtra("note");
        assertEquals(bean.getGuid(), opened.getGuid());
    }

    @Test
    public void renamedNotebookKeepsItsNewName() throws Exception {
        NoteHandwrittenBean bean = storeNotebook("Draft");
        NoteCommonActivity activity = open(bean);

        // Tapping the title opens the rename dialog; the new name goes in its edit field before
        // confirming.
        activity.findViewById(R.id.title).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.handwritten_rename_edit)).setText("Lecture notes");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        try (Cursor row = activity.getContentResolver().query(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI,
                Long.parseLong(bean.getId())), new String[]{"note_title"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Lecture notes", row.getString(0));
        }
        // The notebook's own store, read by guid, must hold the new title as well as the provider
        // row.
        assertEquals("Lecture notes", ((HandwrittenNote) new HandwrittenNoteStore(bean.getGuid()).read()).getTitle());
        // opened again, the notebook shows the new name
        opened.remove(0).pause().stop().destroy();
        NoteCommonActivity reopened = open(bean);
        // Opened again from the same bean, the title row shows the new name.
        assertEquals("Lecture notes", ((TextView) pages(reopened).findViewHolderForAdapterPosition(0).itemView).getText().toString());
    }

    @Test
    public void noteOfANewerVersionShowsTheUpdateMaskAndAnUnknownTypeCloses() {
        // No note extra is needed: this come_type only shows the mask whose new-type panel must be
        // visible.
        Intent intent = new Intent().putExtra("come_type", "review_nosupport_note");
        NoteCommonActivity activity = Robolectric.buildActivity(NoteCommonActivity.class, intent).setup().get();
        idle();
        NoteMaskView mask = activity.findViewById(R.id.mask_view);
        assertNotNull(mask);
        assertEquals(android.view.View.VISIBLE, mask.findViewById(R.id.ll_new_type_note).getVisibility());

        NoteCommonActivity other = Robolectric.buildActivity(NoteCommonActivity.class,
                new Intent().putExtra("come_type", "other")).setup().get();
        assertTrue(other.isFinishing());
    }
}
