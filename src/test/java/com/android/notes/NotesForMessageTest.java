package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;

import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.StorageManager2;
import com.android.notes.widget.LinedEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import com.android.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * J4: the Messages app opens NotesForMessage for a result; the user picks a note, looks at it in
 * ViewNoteForMessage and confirms; the note's title and text come back to Messages. An encrypted
 * note first goes through the settings secret lock.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesForMessageTest {

    @Before
    public void setUp() {
        NotesHomeTest.freshDatabase();
        NotesHomeTest.useScopedStorage();
    }

    private static void note(String title, String text, int encrypted) {
        note(title, text, encrypted, null);
    }

    private static void note(String title, String text, int encrypted, String styles) {
        ContentValues values = new ContentValues();
        values.put("font_style_position", styles);
        values.put("note_title", title);
        // the stored form: each paragraph between content marks, after the plain-text tag
        values.put("content", "__END_OF_CONTENT___TAG_OF_NORMAL_" + text + "__END_OF_CONTENT__");
        values.put("new_content", text);
        values.put("isEncrypted", encrypted);
        values.put("curtimemillis", 1_700_000_000_000L);
        values.put("createtime", 1_700_000_000_000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
    }

    private static NotesForMessage openPickerAndTapFirstNote() {
        NotesForMessage picker = Robolectric.buildActivity(NotesForMessage.class).setup().get();
        NotesHomeTest.settle();
        ListView list = picker.findViewById(R.id.note_list);
        // position 0 is the header
        list.performItemClick(null, 1, 0);
        return picker;
    }

    /** The viewer confirms and the picker hands the viewer's result on to Messages. */
    private static Intent confirmInViewer(NotesForMessage picker, ShadowActivity.IntentForResult view) {
        assertEquals(ViewNoteForMessage.class.getName(), view.intent.getComponent().getClassName());
        assertEquals(10, view.requestCode);
        ViewNoteForMessage viewer = Robolectric.buildActivity(ViewNoteForMessage.class, view.intent).setup().get();
        // the note's date and its time stand apart, and the date stands off the screen's edge
        assertTrue(viewer.findViewById(R.id.time_view).getLeft() > viewer.findViewById(R.id.date_view).getRight());
        assertTrue(viewer.findViewById(R.id.date_view).getLeft() > 0);
        viewer.titleView.getRightButton().performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();

        shadowOf(picker).receiveResult(view.intent, Activity.RESULT_OK, result);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void aPickedNoteReturnsItsTitleTextAndRecording() throws Exception {
        File records = new File(FileUtils2.getInstance(RuntimeEnvironment.getApplication()).getRecordDirPath(false));
        // a recording at the start of the text: start, end, index, duration, name and two more fields
        note("Shopping", "milk and bread", 0, "RECORDER,0,10,1,5000,rec1,0,0");

        NotesForMessage picker = openPickerAndTapFirstNote();
        Intent result = confirmInViewer(picker, shadowOf(picker).getNextStartedActivityForResult());

        assertEquals("Shopping\nmilk and bread\n", result.getStringExtra("content"));
        assertEquals("", result.getStringExtra("picture"));
        assertTrue(result.getBooleanExtra("append_note", false));
        ArrayList<Uri> streams = result.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        // the suffix (.m4a or .wav) is looked up by RecordUtils in the recorder's own folder
        assertTrue(streams.get(0).getPath().startsWith(new File(records, "rec1").getPath()));
    }

    @Test
    public void anEncryptedNoteOpensOnlyAfterTheSecretLock() {
        note("Bank", "pin hint", 1);

        NotesForMessage picker = openPickerAndTapFirstNote();
        ShadowActivity.IntentForResult lock = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("com.vivo.settings.secret.ChooseSecretLockGeneric", lock.intent.getComponent().getClassName());
        assertEquals(11, lock.requestCode);

        shadowOf(picker).receiveResult(lock.intent, Activity.RESULT_OK, null);
        Intent result = confirmInViewer(picker, shadowOf(picker).getNextStartedActivityForResult());
        assertEquals("Bank\npin hint\n", result.getStringExtra("content"));
    }

    /** The note's picture is stored as the editor stores a shared one (its file and its picture row); a phone-sized screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void theViewerShowsTheNotesPicture() throws Exception {
        // The picture folders are kept process-wide: this test's own storage holds the picture.
        ReflectionHelpers.setStaticField(FileUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(FileUtils2.class, "instance", null);
        ReflectionHelpers.setStaticField(StorageManager2.class, "instance", null);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent share = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class).setAction(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.android.notes.fileprovider", file));
        EditWidget editor = Robolectric.buildActivity(EditWidget.class, share).setup().get();
        LinedEditText body = editor.findViewById(R.id.line_edit_text);
        for (int i = 0; i < 100 && !body.getText().toString().contains("__END_OF_PART__"); i++) {
            NotesHomeTest.settle();
        }
        editor.onBackPressed();
        NotesHomeTest.settle();

        NotesForMessage picker = openPickerAndTapFirstNote();
        ViewNoteForMessage viewer = Robolectric.buildActivity(ViewNoteForMessage.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        // The picture shows once it has been loaded in the background.
        long red = EditWidgetFragmentTest.redPixelsOnceShown(viewer.findViewById(R.id.main_area_scroll));
        assertTrue("red pixels " + red, red >= 1000);
        // No and OK read clearly on their buttons
        for (Button button : new Button[]{viewer.titleView.getLeftButton(), viewer.titleView.getRightButton()}) {
            Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
            button.draw(new Canvas(drawn));
            int background = drawn.getPixel(button.getWidth() / 8, button.getHeight() / 2);
            assertTrue(ColorUtils.calculateContrast(button.getCurrentTextColor(), background | 0xFF000000) >= 4.5);
        }
    }
}
