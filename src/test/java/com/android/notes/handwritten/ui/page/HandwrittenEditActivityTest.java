/*
 * Runs the handwritten editor end to end with Robolectric's native graphics. Synthetic stylus
 * MotionEvents are fed to the engine's canvas, and the test checks what Done writes: a note row,
 * thumbnail resource rows and files, and per-page stroke files read back with
 * StrokesContainerUtil. Saving completes off the main thread, so every check polls with idle(),
 * which alternates main-looper idles with short sleeps. Queries sort by descending _id so a new
 * row comes first even when earlier tests left rows, and counts taken before an action make the
 * checks relative to that starting state.
 */
package com.android.notes.handwritten.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.tuya.NotesCanvasView;
import com.vivo.doodle.engine.entity.StrokesContainer;
import com.vivo.penengine.engine.util.StrokesContainerUtil;
import com.vivo.penengine.engine.view.VivoCanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import handwritingstore.HandwrittenNoteStore;

/**
 * F1: a new notebook opens on its paper size, a stylus stroke is drawn on its page, and "done"
 * saves it: the note's row is in the notes table, with a thumbnail resource whose file exists
 * and a page file that holds the stroke.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwrittenEditActivityTest {
    /**
     * Timestamp for synthetic events, raised by 10 ms per event so each event in a gesture is
     * later than the one before; it carries over between gestures in the same test.
     */
    private long eventTime;

    private void idle() {
        // Twenty rounds of idling and 20 ms sleeps, about 400 ms, give background threads time to
        // post results; the final idle runs whatever they posted during the last sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it, then carries on with the
                // loop.
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree that returns the first VivoCanvasView found, or null if
     * there is none.
     */
    private static VivoCanvasView findCanvas(View view) {
        if (view instanceof VivoCanvasView) {
            return (VivoCanvasView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                VivoCanvasView found = findCanvas(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a one-pointer event with a stylus tool type, pressure 0.6 and size 1 at view-local
     * coordinates, and dispatches it as a real touch would arrive.
     */
    private void touch(View view, int action, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 0.6f;
        coords.size = 1f;
        eventTime += 10;
        MotionEvent event = MotionEvent.obtain(eventTime, eventTime, action, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 0, 0, 0x1002, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch, so the view must not keep a reference to it.
        event.recycle();
    }

    /**
     * Draws one diagonal stroke: down at (100, y), ten moves of 40 px right and 10 px down, and up
     * at (500, y+100), the last move's point; for y 200 the moves run from (140, 210) to (500,
     * 300).
     */
    private void stroke(View canvas, float y) {
        touch(canvas, MotionEvent.ACTION_DOWN, 100f, y);
        for (int i = 1; i <= 10; i++) {
            touch(canvas, MotionEvent.ACTION_MOVE, 100f + 40f * i, y + 10f * i);
        }
        touch(canvas, MotionEvent.ACTION_UP, 500f, y + 100f);
        // Idling after the up lets the engine commit the stroke before the caller clicks Done.
        idle();
    }

    private static boolean hasContent(VivoCanvasView canvas) {
        android.graphics.RectF range = canvas.getContentRange();
        // A null or empty content range is treated as a blank canvas.
        return range != null && !range.isEmpty();
    }

    private static int count(android.net.Uri uri, String selection, String... args) {
        try (Cursor cursor = query(uri, selection, args)) {
            return cursor.getCount();
        }
    }

    private static Cursor query(android.net.Uri uri, String selection, String... args) {
        // newest first: the notes database may outlive one test
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, "_id DESC");
    }

    @Test
    public void drawnNotebookIsSavedWithItsThumbnail() throws Exception {
        String thumbnailType = String.valueOf(VivoNotesContract.Resources.HANDWRITTEN_THUMBNAIL_TYPE);
        // Baseline number of thumbnail rows, so the save is detected as a row beyond it.
        int before = count(VivoNotesContract.Resources.CONTENT_URI, "resource_type=?", thumbnailType);
        NoteHandwrittenBean bean = new NoteHandwrittenBean("", "");
        bean.setNewFlag(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandwrittenEditActivity.class)
                .putExtra("note", bean)
                .putExtra("paper_width", 600)
                .putExtra("paper_height", 800);
        ActivityController<HandwrittenEditActivity> controller =
                Robolectric.buildActivity(HandwrittenEditActivity.class, intent).setup();
        HandwrittenEditActivity activity = controller.get();
        idle();

        VivoCanvasView canvas = findCanvas(activity.getWindow().getDecorView());
        assertTrue(canvas instanceof NotesCanvasView);
        // The canvas width equals the 600 given as paper_width, so the editor opened on the
        // requested paper size.
        assertEquals(600, canvas.getWidth());
        stroke(canvas, 200f);

        activity.findViewById(R.id.handwritten_editor_done).performClick();

        String guid = null;
        String thumbnail = null;
        // Polls up to 100 idle rounds for a thumbnail row beyond the baseline; with the newest row
        // first, moveToFirst reads the one just saved.
        for (int i = 0; i < 100 && thumbnail == null; i++) {
            idle();
            try (Cursor resources = query(VivoNotesContract.Resources.CONTENT_URI, "resource_type=?", thumbnailType)) {
                if (resources.getCount() > before && resources.moveToFirst()) {
                    guid = resources.getString(resources.getColumnIndexOrThrow("note_guid"));
                    // The name column holds the thumbnail's file path, which is opened as a File
                    // below.
                    thumbnail = resources.getString(resources.getColumnIndexOrThrow("name"));
                }
            }
        }
        assertNotNull("no thumbnail resource was saved", thumbnail);
        assertTrue(new File(thumbnail).length() > 0);
        try (Cursor note = query(VivoNotesContract.Note.CONTENT_URI, "guid=?", guid)) {
            assertTrue(note.moveToFirst());
            assertEquals(activity.getString(R.string.handwritten_note),
                    note.getString(note.getColumnIndexOrThrow("note_title")));
        }
        // The page guid is the thumbnail's file name without ".png", and from it the page's
        // stroke-data path is derived.
        String pageGuid = new File(thumbnail).getName().replace(".png", "");
        File page = new File(NoteSaver.getPageDataPath(guid, pageGuid));
        // The page file may be written after the thumbnail row, so the test polls until the file
        // has bytes.
        for (int i = 0; i < 100 && page.length() == 0; i++) {
            idle();
        }
        StrokesContainer strokes = StrokesContainerUtil.loadData(page.getAbsolutePath());
        assertNotNull(strokes);
        // Exactly the one stroke that was drawn.
        assertEquals(1, strokes.getStrokeList().size());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Driving the lifecycle to destroy releases the editor before the next test.
        controller.pause().stop().destroy();
    }

    /**
     * A stored notebook opened again is the same note: its page comes back with its stroke, a
     * page added there is saved beside it, and its row is updated, not inserted a second time.
     */
    @Test
    public void reopenedNotebookKeepsItsRowAndGainsAPage() throws Exception {
        // Baseline note count; a larger count later means the first save has inserted its row.
        int before = count(VivoNotesContract.Note.CONTENT_URI, null);
        NoteHandwrittenBean bean = new NoteHandwrittenBean("", "");
        bean.setNewFlag(true);
        HandwrittenEditActivity first = Robolectric.buildActivity(HandwrittenEditActivity.class, new Intent()
                .putExtra("note", bean).putExtra("paper_width", 600).putExtra("paper_height", 800)).setup().get();
        idle();
        stroke(findCanvas(first.getWindow().getDecorView()), 200f);
        first.findViewById(R.id.handwritten_editor_done).performClick();
        String guid = null;
        String id = null;
        for (int i = 0; i < 100 && id == null; i++) {
            idle();
            try (Cursor note = query(VivoNotesContract.Note.CONTENT_URI, null)) {
                if (note.getCount() > before && note.moveToFirst()) {
                    id = note.getString(note.getColumnIndexOrThrow("_id"));
                    guid = note.getString(note.getColumnIndexOrThrow("guid"));
                }
            }
        }
        assertNotNull(id);
        // the page file itself, not the temporary file the engine writes first and renames
        File pages = new File(NoteSaver.getPageDataPath(guid, "x")).getParentFile();
        // Waits until the first save's page file is final before reopening, so the second editor
        // has a stroke to load.
        for (int i = 0; i < 100 && pageFiles(pages).length == 0; i++) {
            idle();
        }

        // This bean carries the stored row id and guid and is not marked new, so the editor opens
        // the existing note instead of creating one.
        NoteHandwrittenBean stored = new NoteHandwrittenBean("", "", id);
        stored.setGuid(guid);
        HandwrittenEditActivity second = Robolectric.buildActivity(HandwrittenEditActivity.class, new Intent()
                .putExtra("note", stored)).setup().get();
        idle();
        VivoCanvasView canvas = findCanvas(second.getWindow().getDecorView());
        // The stored page loads asynchronously, so the test polls until the canvas shows content.
        for (int i = 0; i < 50 && !hasContent(canvas); i++) {
            idle();
        }
        assertTrue("the stored stroke was not loaded", hasContent(canvas));
        second.findViewById(R.id.handwritten_editor_add_page).performClick();
        // Adding a page moves the canvas to a blank page; the test polls until the first page's
        // content is gone.
        for (int i = 0; i < 50 && hasContent(canvas); i++) {
            idle();
        }
        assertFalse("the added page shows the first page's stroke", hasContent(canvas));
        stroke(canvas, 400f);
        second.findViewById(R.id.handwritten_editor_done).performClick();

        // The thumbnail type is joined into the SQL text, while the guid stays a bound argument.
        String thumbnails = "note_guid=? AND resource_type=" + VivoNotesContract.Resources.HANDWRITTEN_THUMBNAIL_TYPE;
        for (int i = 0; i < 100 && count(VivoNotesContract.Resources.CONTENT_URI, thumbnails, guid) < 2; i++) {
            idle();
        }
        assertEquals(2, count(VivoNotesContract.Resources.CONTENT_URI, thumbnails, guid));
        // Two thumbnails, one per page, but a single note row with this guid shows the row was
        // updated, not inserted again.
        assertEquals(1, count(VivoNotesContract.Note.CONTENT_URI, "guid=?", guid));
        HandwrittenNote note = null;
        // Rereads the stored note until it lists two pages; the store is read after each idle, so
        // a write still in progress is picked up on a later round.
        for (int i = 0; i < 50 && (note == null || note.getPages().size() < 2); i++) {
            idle();
            note = (HandwrittenNote) new HandwrittenNoteStore(guid).read();
        }
        assertEquals(2, note.getPages().size());
        // F1: the added page's stroke is saved in that page's own file
        File added = new File(NoteSaver.getPageDataPath(guid, note.getPages().get(1)));
        // The added page's file may not exist yet, so the test polls for it.
        for (int i = 0; i < 100 && !added.exists(); i++) {
            idle();
        }
        assertEquals(1, StrokesContainerUtil.loadData(added.getPath()).getStrokeList().size());
    }

    /**
     * Page 1's thumbnail holds its stroke: the engine draws a stroke on its own thread, so the
     * thumbnail is taken when the engine reports the page saved (taken at once, it was white).
     */
    @Test
    public void firstPageThumbnailShowsItsStroke() throws Exception {
        NoteHandwrittenBean bean = new NoteHandwrittenBean("", "");
        bean.setNewFlag(true);
        HandwrittenEditActivity activity = Robolectric.buildActivity(HandwrittenEditActivity.class, new Intent()
                .putExtra("note", bean).putExtra("paper_width", 600).putExtra("paper_height", 800)).setup().get();
        idle();
        VivoCanvasView canvas = findCanvas(activity.getWindow().getDecorView());
        // Three hundred 1 px diagonal moves from (100, 200) to (400, 500), with Done clicked right
        // after the up and no idle in between, so the engine is still drawing when the save
        // begins.
        touch(canvas, MotionEvent.ACTION_DOWN, 100f, 200f);
        for (int i = 1; i <= 300; i++) {
            touch(canvas, MotionEvent.ACTION_MOVE, 100f + i, 200f + i);
        }
        touch(canvas, MotionEvent.ACTION_UP, 400f, 500f);
        activity.findViewById(R.id.handwritten_editor_done).performClick();
        int ink = firstPageThumbnailInk(activity);
        assertTrue("page 1's thumbnail is blank", ink > 0);
    }

    /** A thin level stroke shows in its page's thumbnail: the page is not scaled down by skipping rows. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void levelStrokeShowsInItsThumbnail() throws Exception {
        NoteHandwrittenBean bean = new NoteHandwrittenBean("", "");
        bean.setNewFlag(true);
        HandwrittenEditActivity activity = Robolectric.buildActivity(HandwrittenEditActivity.class, new Intent()
                .putExtra("note", bean)).setup().get();
        idle();
        VivoCanvasView canvas = findCanvas(activity.getWindow().getDecorView());
        // A level stroke at y 100 from x 60 to 360 in 10 px steps; it is one line high, so a
        // thumbnail made by dropping rows could lose it.
        touch(canvas, MotionEvent.ACTION_DOWN, 60f, 100f);
        for (int i = 1; i <= 30; i++) {
            touch(canvas, MotionEvent.ACTION_MOVE, 60f + 10f * i, 100f);
        }
        touch(canvas, MotionEvent.ACTION_UP, 360f, 100f);
        idle();
        activity.findViewById(R.id.handwritten_editor_done).performClick();
        int ink = firstPageThumbnailInk(activity);
        assertTrue("the level stroke is not in the thumbnail", ink > 0);
    }

    /** The pixels that are not white in page 1's thumbnail, once Done has written it. */
    private int firstPageThumbnailInk(HandwrittenEditActivity activity) {
        // The first fragment is taken as the editor; its view model's note and its page 0 give the
        // two guids of the thumbnail path.
        HandwrittenNoteEditorFragment editor = (HandwrittenNoteEditorFragment) activity.getSupportFragmentManager().getFragments().get(0);
        File thumbnail = new File(NoteSaver.getThumbnailPath(editor.viewModel.noteRef.get().getGuid(), editor.getPageAt(0).getGuid()));
        // Done writes the thumbnail off the main thread, so the test polls until the file has
        // bytes before decoding it.
        for (int i = 0; i < 100 && thumbnail.length() == 0; i++) {
            idle();
        }
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(thumbnail.getPath());
        int ink = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Counts every pixel that is not exactly opaque white, so grey edges and
                // transparent pixels both count as ink.
                ink += bitmap.getPixel(x, y) == android.graphics.Color.WHITE ? 0 : 1;
            }
        }
        return ink;
    }

    private static File[] pageFiles(File folder) {
        // Keeps only finished page files: names ending in ".doodle" but not in "_temp.doodle".
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".doodle") && !name.endsWith("_temp.doodle"));
        // listFiles returns null when the folder is missing, so an empty array keeps the caller's
        // length check from failing while it polls.
        return files == null ? new File[0] : files;
    }
}
