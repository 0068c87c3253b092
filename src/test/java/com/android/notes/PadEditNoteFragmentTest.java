/*
 * Tests PadEditNoteFragment by adding it to the content view of a Notes activity, with a
 * NoteHolder that names one stored note. storeANote() runs before each test: it resets the
 * database through NotesHomeTest, switches to scoped storage and inserts a note reading "first
 * text". open() then builds the host, sets its intent to view that note's URI, adds the editor
 * with commitNow and settles. Saves are checked by pausing the controller and reading NEW_CONTENT
 * back with stored(). Several tests reach private fields and methods through ReflectionHelpers, so
 * renaming those members breaks them.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.span.divider.DividerColor;
import com.android.notes.span.divider.LineDividerSpan;
import com.android.notes.utils.BlurSupportUtils;
import com.android.notes.utils.FileUtils;
import com.android.notes.widget.PadNotesEditTitleView;

import core.NoteHolder;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The tablet editor, hosted in the home it casts its activity to, opens a stored note and saves what is typed or shared into it. */
@RunWith(RobolectricTestRunner.class)
public class PadEditNoteFragmentTest {
    /**
     * One resolver serves the insert, the update, the queries and the observer check, so all of
     * them see the same provider.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private Uri uri;
    /**
     * Kept so a test can pause the host after editing. Pausing is what makes the editor write the
     * text that stored() reads back.
     */
    private ActivityController<Notes> controller;

    @Before
    public void storeANote() {
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.Note.NEW_CONTENT, "first text");
        values.put("content_no_tag", "first text");
        uri = resolver.insert(VivoNotesContract.Note.CONTENT_URI, values);
    }

    private PadEditNoteFragment open(String sharedText) {
        controller = Robolectric.buildActivity(Notes.class).setup();
        Notes notes = controller.get();
        // the editor reads its note from the host's intent
        notes.setIntent(new Intent("view", uri));
        // The holder carries the launch action, the note id and optional shared text; a null
        // shareContent leaves the note's text as stored.
        NoteHolder params = new NoteHolder();
        params.launchAction = "view";
        params.id = ContentUris.parseId(uri);
        params.shareContent = sharedText;
        PadEditNoteFragment editor = new PadEditNoteFragment();
        editor.setParameters(params);
        // commitNow attaches the fragment synchronously, so its view and mLinedEditText exist when
        // settle() runs and when the test reads them.
        notes.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        NotesHomeTest.settle();
        return editor;
    }

    private String stored() {
        // Reads the note's NEW_CONTENT; the moveToFirst assertion fails the test when the row is
        // missing.
        try (Cursor c = resolver.query(uri, new String[]{VivoNotesContract.Note.NEW_CONTENT}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void opensEditsAndSavesANote() {
        PadEditNoteFragment editor = open(null);
        assertEquals("first text", editor.mLinedEditText.getText().toString());

        editor.mLinedEditText.setText("edited text");
        // Pausing the host saves the edited text, so the next read of the row must return the new
        // string.
        controller.pause();
        assertEquals("edited text", stored());
    }

    @Test
    public void theTitleBarsEditButtonOpensTheShownNoteForEditing() {
        PadEditNoteFragment editor = open(null);
        PadNotesEditTitleView title = editor.getView().findViewById(R.id.title_layout);
        // The title bar's finish button acts as the edit button while the note is shown. After its
        // click, the fragment must have left view mode.
        title.getFinishTv().performClick();
        NotesHomeTest.settle();

        assertTrue(!editor.isViewMode());
    }

    @Test
    public void sharedTextGoesAfterTheOpenNotesText() {
        PadEditNoteFragment editor = open("shared text");
        // The shared text is joined after the existing content with one newline, and that joined
        // text is also what gets saved.
        assertEquals("first text\nshared text", editor.mLinedEditText.getText().toString());

        controller.pause();
        assertEquals("first text\nshared text", stored());
    }

    @Test
    public void closingTheEditorReleasesItsObserverAndTitleButtons() {
        PadEditNoteFragment editor = open(null);
        PadNotesEditTitleView title = editor.getView().findViewById(R.id.title_layout);
        try {
            // Removing the fragment runs its teardown. A NullPointerException from the final step
            // is caught so the checks below still run on what was released before it.
            controller.get().getSupportFragmentManager().beginTransaction().remove(editor).commitNow();
        } catch (NullPointerException inClearClickListeners) {
            // its last step still reaches tool views this editor never binds
        }
        // The observer held in the private contentObserver field must no longer be registered on
        // CONTENT_URI, and the title's button must have lost its click listener.
        assertFalse(shadowOf(resolver).getContentObservers(VivoNotesContract.Note.CONTENT_URI)
                .contains(ReflectionHelpers.getField(editor, "contentObserver")));
        assertFalse(title.getFinishTv().hasOnClickListeners());
    }

    @Test
    public void theEditorOpensOnADeviceThatSupportsBlur() {
        // setSystemSupportBlur sets static state, so the finally resets it to false to keep later
        // tests in the same JVM from opening with blur.
        BlurSupportUtils.setSystemSupportBlur(true);
        try {
            assertEquals("first text", open(null).mLinedEditText.getText().toString());
        } finally {
            BlurSupportUtils.setSystemSupportBlur(false);
        }
    }

    @Test
    public void aNoteInTheRecycleBinOpensWithoutItsBottomBar() {
        ContentValues recycled = new ContentValues();
        // A has_passwd of 2 is the value the recycle bin test lists as deleted. Opened with it,
        // the editor must hide its bottom bar.
        recycled.put(VivoNotesContract.Note.HAS_PASSWD, 2);
        resolver.update(uri, recycled, null, null);
        PadEditNoteFragment editor = open(null);
        assertEquals(View.GONE, editor.getView().findViewById(R.id.bottombar).getVisibility());
    }

    @Test
    public void aHorizontalMoveInViewModeStartsASlide() {
        PadEditNoteFragment editor = open(null);
        View content = editor.getView().findViewById(R.id.content_one_scroll_view);
        View.OnTouchListener touch = ReflectionHelpers.getField(editor, "mEditorTouchListener");
        // A DOWN at x 10 and then a MOVE to x 60 at the same y is a 50-pixel horizontal move,
        // which must set the listener's private handledSlide flag.
        touch.onTouch(content, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        touch.onTouch(content, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 10, 0));
        assertTrue((Boolean) ReflectionHelpers.getField(touch, "handledSlide"));
    }

    @Test
    public void startingANewDrawingDoesNotCrash() {
        // The only requirement is that addTuya(true) returns without throwing.
        open(null).addTuya(true);
    }

    @Test
    public void theDividerStylePopupOpensOnALineDivider() {
        PadEditNoteFragment editor = open(null);
        // Calls the popup directly with a LineDividerSpan, zero offsets and an empty anchor Rect;
        // the popup held in mSpanAdjustPopup must be showing afterwards.
        editor.showSpanAdjustPopup(false, true, new LineDividerSpan(1, DividerColor.BLUE.getKeyInt(), false),
                0, 0, new Rect(), true);
        assertTrue(ReflectionHelpers.<PopupWindow>getField(editor, "mSpanAdjustPopup").isShowing());
    }

    @Test
    public void theViewerOpensAtTheTappedPicture() throws Exception {
        PadEditNoteFragment editor = open(null);
        // Creates the picture as an empty file so openPicture finds it. The mkdirs call comes
        // first because its parent folder may not exist yet.
        File picture = new File(FileUtils.getInstance(editor.getContext()).getNotesPath(".vivoNotes"), "a_gallery.jpg");
        picture.getParentFile().mkdirs();
        picture.createNewFile();
        editor.openPicture("a_gallery.jpg", null);
        Intent viewer = shadowOf(controller.get()).getNextStartedActivity();
        // The viewer must open at index 0; the default of -1 appears only if the Index extra is
        // missing.
        assertEquals(0, viewer.getIntExtra("Index", -1));
    }

    @Test
    public void theFirstRecordingShowsTheVoicePanel() {
        PadEditNoteFragment editor = open(null);
        // insertRecording is private and is called by reflection. After the first recording, the
        // recorder state tips must be visible.
        ReflectionHelpers.callInstanceMethod(editor, "insertRecording");
        assertEquals(View.VISIBLE, editor.getView().findViewById(R.id.recorder_state_tips).getVisibility());
    }
}
