/*
 * Drives the picture share preview under Robolectric. Each test builds NotesSharePreviewActivity
 * from an intent that carries a NoteInfo, the PIC file type and the share flag. It gets there
 * either directly through preview() or by opening a stored note in EditWidget and following the
 * intent that the editor starts. preview() registers storage figures for the phone path, lays the
 * picture out and clicks Share; started() then polls the main looper for the intent that the share
 * produced. openNote() resets the database helper singleton, registers the note provider and
 * inserts one row, so each editor test starts from one stored note.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.share.FileType;
import com.android.notes.utils.FileUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

/**
 * J1: the editor and the voice command open the picture preview of the note; sharing it sends the
 * rendered image to the chosen app as a file provider URI.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesSharePreviewActivityTest {

    /**
     * Polls up to 50 times, idling the main looper and then sleeping 100 ms, so work finished off
     * the main thread has about five seconds to post its startActivity. Returns the first started
     * intent, or null when none came; both callers assert it is not null.
     */
    private static Intent started(Activity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static Activity preview(String voiceTarget) {
        // Reports 100000 blocks, with 50000 free and 50000 available, for the phone storage path,
        // so any free-space check on that path sees room to write the picture.
        ShadowStatFs.registerStats(FileUtils2.getInstance(RuntimeEnvironment.getApplication()).getPhonePath(), 100_000, 50_000, 50_000);
        NoteInfo note = new NoteInfo(RuntimeEnvironment.getApplication());
        note.setTag("Trip");
        note.setContent("passport, tickets");
        // The voice target picks where the share goes: null leaves the system chooser, and a
        // package name sends straight to that app, as the two calling tests assert.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesSharePreviewActivity.class)
                .putExtra("noteInfo", note).putExtra("fileType", FileType.PIC).putExtra("isForShare", true)
                .putExtra("voice_share_target", voiceTarget);
        Activity activity = Robolectric.buildActivity(NotesSharePreviewActivity.class, intent).setup().get();
        // Lays the picture area out at 720 by 1280 pixels so the image drawn from it has a fixed,
        // non-zero size before Share is clicked.
        activity.findViewById(R.id.shared_bitmap_layout).layout(0, 0, 720, 1280);
        activity.findViewById(R.id.share_btn).performClick();
        return activity;
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void thePictureGoesToTheShareSheetAsAContentUri() throws Exception {
        // No voice target, so the share goes through the chooser checked below.
        Activity activity = preview(null);
        // the Share button's word stands clear of the screen's bottom edge
        View word = ((ImageTextButton) activity.findViewById(R.id.share_btn)).getTextView();
        // getLocationInWindow fills x then y. The text's bottom (y plus height) must be strictly
        // above the decor view's height under the w411dp-h891dp qualifiers.
        int[] at = new int[2];
        word.getLocationInWindow(at);
        assertTrue(at[1] + word.getHeight() < activity.getWindow().getDecorView().getHeight());
        // the footer of the picture: where it comes from, and its date inside the picture's edge
        assertEquals("Shared from Notes", ((TextView) activity.findViewById(R.id.shared_by_vivo)).getText().toString());
        // The sum assumes the date sits directly in the tail layout. Tail left plus date right
        // gives the date's right edge in the tail's parent, and that edge must be less than the
        // scroll area's width.
        View tail = activity.findViewById(R.id.share_tail_layout);
        assertTrue(tail.getLeft() + activity.findViewById(R.id.share_date).getRight()
                < activity.findViewById(R.id.main_area_scroll).getWidth());
        Intent chooser = started(activity);

        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT. The picture's URI is the
        // EXTRA_STREAM of that inner intent, and its authority must be the app's file provider.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.android.notes.fileprovider", stream.getAuthority());
    }

    @Test
    public void aRecordingOfTheNoteShowsInThePicture() {
        NoteInfo note = new NoteInfo(RuntimeEnvironment.getApplication());
        note.setTag("Trip");
        // The placeholder token is exactly ten characters at offset 0, which matches the 0 and 10
        // in the thumbnail entry and in the span assertions below.
        note.setContent("__RECORD__ passport, tickets");
        // a recording over the placeholder: start, end, index, duration, name and two more fields
        note.setThumbnail("RECORDER,0,10,1,5000,rec1,0,0");
        // No voice target is set and Share is never clicked; this test only checks how the note is
        // rendered in the preview.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesSharePreviewActivity.class)
                .putExtra("noteInfo", note).putExtra("fileType", FileType.PIC).putExtra("isForShare", true);
        Activity activity = Robolectric.buildActivity(NotesSharePreviewActivity.class, intent).setup().get();

        // its file is not on this device, so it is drawn as the missing-recording image
        Spanned text = ((TextView) activity.findViewById(R.id.line_edit_text)).getEditableText();
        // Exactly one RecordSpan over offsets 0 to 10 shows that the thumbnail entry was applied
        // once, over the whole placeholder.
        RecordSpan[] spans = text.getSpans(0, text.length(), RecordSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(10, text.getSpanEnd(spans[0]));
    }

    /** Opens a stored note in the editor, as the list does. */
    private static EditWidget openNote() throws Exception {
        // Clears the static sInstance of NoteDBHelper by reflection, so the helper is created anew
        // for this test's application instead of being reused from an earlier test.
        Field instance = NoteDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Registers NoteProvider with Robolectric under com.provider.notes so the content resolver
        // can reach it during this test.
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        ContentValues values = new ContentValues();
        values.put("note_title", "Trip");
        values.put("new_content", "passport, tickets");
        values.put("date", "20231114221320");
        values.put("createtime", 1_700_000_000_000L);
        values.put("curtimemillis", 1_700_000_000_000L);
        // parseId takes the new row's id from the URI that insert returns. The editor intent below
        // carries that id with the view action, so the editor opens this note.
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(VivoNotesContract.Note.CONTENT_URI, values));
        EditWidget editor = Robolectric.buildActivity(EditWidget.class, new Intent(RuntimeEnvironment.getApplication(),
                EditWidget.class).setAction("view").putExtra("id", id)).setup().get();
        // Runs tasks the editor posted while loading the note, so its fragments exist before the
        // caller searches them.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void theEditorSharesTheNoteAsAPicture() throws Exception {
        // Reports external storage as mounted for the share or export path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditWidget editor = openNote();
        // shareOrExportNote(true) is called on each EditWidgetFragment the editor hosts, which
        // brings up the choice dialog read below.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditWidgetFragment) {
                ((EditWidgetFragment) fragment).shareOrExportNote(true);
            }
        }
        // The latest dialog's content view holds the choice list as its first child. Clicking item
        // 0 must start the preview activity checked below.
        ListView choices = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(choices).performItemClick(0);

        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(NotesSharePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // trim() allows for whitespace around the stored text in the NoteInfo that the editor
        // passes on.
        assertEquals("passport, tickets", ((NoteInfo) preview.getParcelableExtra("noteInfo")).getContent().trim());
    }

    @Test
    public void theVoiceShareCommandOpensThePreviewOfTheNote() throws Exception {
        EditWidget editor = openNote();
        // The voice command reaches the open editor as a broadcast. Idling the looper delivers it,
        // and the intent it starts is then built into a real preview.
        editor.sendBroadcast(new Intent("com.vivo.notes.voice_share_note").putExtra("voice_share_target", "no_target"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(NotesSharePreviewActivity.class.getName(), intent.getComponent().getClassName());
        // isFinishing is true when the activity called finish() during setup, so false shows the
        // intent carried enough for the preview to stay open.
        Activity preview = Robolectric.buildActivity(NotesSharePreviewActivity.class, intent).setup().get();
        assertFalse(preview.isFinishing());
    }

    @Test
    public void aVoiceTargetOpensThatAppDirectly() throws Exception {
        // With a package name as the voice target, the first started intent is the SEND intent
        // itself, addressed to that package rather than wrapped in a chooser.
        Intent send = started(preview("com.tencent.mobileqq"));

        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mobileqq", send.getComponent().getPackageName());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
