/*
 * Checks two notebook settings as stored by HandwrittenNoteStore. One is the unbounded paper,
 * turned on through the editor's paper style view and its confirmation dialog; the other is a
 * layer name changed through the fragment's page operator. A third test only writes a note holding
 * a layer state with ObjectOutputStream, which throws if any object it reaches is not
 * serializable. Each editor test opens a new 600 by 800 notebook and idles the main looper for a
 * second before reaching into the fragment's fields.
 */
package com.android.notes.handwritten.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.notes.R;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import handwritingstore.HandwrittenNoteStore;

/**
 * The notebook editor's paper switch turns the notebook into an unbounded canvas (after the
 * first-time confirmation) and keeps that in its record; a layer renamed through the editor's
 * page operator keeps its new name in the record.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwrittenPaperAndRenameTest {

    private static HandwrittenNoteEditorFragment openNewNotebook() {
        NoteHandwrittenBean bean = new NoteHandwrittenBean("", "");
        bean.setNewFlag(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandwrittenEditActivity.class)
                .putExtra("note", bean).putExtra("paper_width", 600).putExtra("paper_height", 800);
        HandwrittenEditActivity activity = Robolectric.buildActivity(HandwrittenEditActivity.class, intent).setup().get();
        // Lets one second of posted main-looper work run, then returns the first fragment in the
        // activity's fragment manager as the editor fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (HandwrittenNoteEditorFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Dispatches a single-pointer event whose down time and event time are both now, then recycles
     * it, since MotionEvent.obtain draws from a pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void paperSwitchMakesTheNotebookUnbounded() throws Exception {
        HandwrittenNoteEditorFragment fragment = openNewNotebook();
        HandwrittenNote note = fragment.viewModel.noteRef.get();
        assertFalse(note.isUnbounded());
        View switchView = fragment.paperStyleView;
        View switchButton = switchView.findViewById(R.id.paper_style_switch_parent_view);
        int[] viewAt = new int[2];
        int[] buttonAt = new int[2];
        switchView.getLocationInWindow(viewAt);
        switchButton.getLocationInWindow(buttonAt);
        // The tap point is the button's centre, moved into the switch view's own coordinates
        // because dispatchTouchEvent takes coordinates relative to the receiving view. For
        // example, a button at window x 120 with width 40, inside a view at x 100, gives x = 20 +
        // 20 = 40.
        float x = buttonAt[0] - viewAt[0] + switchButton.getWidth() / 2f;
        float y = buttonAt[1] - viewAt[1] + switchButton.getHeight() / 2f;

        // Down and up go to the whole switch view, so the event passes through its touch dispatch
        // to whatever lies at that point.
        touch(switchView, MotionEvent.ACTION_DOWN, x, y);
        touch(switchView, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Accepting the confirmation dialog lets the switch go through before the stored note is
        // reread.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(((HandwrittenNote) new HandwrittenNoteStore(note.getGuid()).read()).isUnbounded());
        // Once unbounded, both the view with id handwritten_editor_pages and the paper switch are
        // gone.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.handwritten_editor_pages).getVisibility());
        assertEquals(View.GONE, switchView.getVisibility());
    }

    @Test
    public void renamedLayerKeepsItsNewName() throws Exception {
        HandwrittenNoteEditorFragment fragment = openNewNotebook();
        HandwrittenNote note = fragment.viewModel.noteRef.get();
        // The layer state is put straight into the in-memory note held by the view model, so
        // renameLayer can find layer-1 there.
        HandwrittenNote.MultiLayerState layer = new HandwrittenNote.MultiLayerState("layer-1", true, 0, "1");
        layer.setMultiLayerName("Layer 1");
        ArrayList<HandwrittenNote.MultiLayerState> layers = new ArrayList<>();
        layers.add(layer);
        note.setMultilayerStates(layers);

        fragment.pageOperator.renameLayer("layer-1", "Sketch", fragment.getPageAt(0).getGuid());

        // Read right after the call with no idling, so the rename is expected to be stored by the
        // time renameLayer returns.
        HandwrittenNote stored = (HandwrittenNote) new HandwrittenNoteStore(note.getGuid()).read();
        assertEquals("Sketch", stored.getMultilayerStates().get(0).getMultiLayerName());
    }

    @Test
    public void notebookWithLayersCanBeSerialized() throws Exception {
        HandwrittenNote note = new HandwrittenNote(HandwrittenNote.ORIENTATION_VERTICAL);
        ArrayList<HandwrittenNote.MultiLayerState> layers = new ArrayList<>();
        layers.add(new HandwrittenNote.MultiLayerState("layer-1", true, 0, "1"));
        note.setMultilayerStates(layers);
        // Passes as long as writeObject throws nothing; the written bytes are discarded.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(note);
    }
}
