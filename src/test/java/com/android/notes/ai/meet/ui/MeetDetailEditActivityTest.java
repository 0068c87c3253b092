/*
 * Robolectric tests that drive the meeting-record editor through to saving or discarding. setUp
 * writes a three-entry JSON record into the transfer text folder and registers a helper whose
 * callback copies its four arguments into received. openAndEditParagraph starts the activity on
 * that record and types into the second list row, and each test then confirms or backs out.
 * received is the state the tests read to see whether an update broadcast arrived, so the helper
 * has to be registered before the activity opens and unregistered afterwards.
 */
package com.android.notes.ai.meet.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.ai.meet.util.MeetDetailContentChangeHelper;
import com.android.notes.utils.FileUtils;
import com.torviria.widget.dialog.VDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * N3: the full-screen meeting editor opens a record from its extras with its list laid out; an edited
 * paragraph is saved with confirm, which writes the record file back, broadcasts the record's new
 * abstract and closes the screen; leaving with back asks first, and discarding sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetDetailEditActivityTest {

    /**
     * Filled in argument order: file name, text part, screenshot count, record count. A null first
     * slot means no update reached the helper.
     */
    private final Object[] received = new Object[4];
    private final MeetDetailContentChangeHelper helper = new MeetDetailContentChangeHelper() {
        @Override
        public void onDataUpdated(String fileName, String originalFilePart, int screenshotCount, int recordCount) {
            received[0] = fileName;
            received[1] = originalFilePart;
            received[2] = screenshotCount;
            received[3] = recordCount;
        }
    };

    /**
     * The record written in setUp; the confirm test reads it back to see what the editor saved.
     */
    private File record;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The name must match the filename extra sent in openAndEditParagraph, or the editor would
        // not find this record.
        record = new File(FileUtils.getInstance(app).getTransferTextPath(), "weekly.json");
        // Three entries: a type 1 summary, a type 3 speaker paragraph whose text the tests edit,
        // and a type 4 recording whose path and duration the save has to keep.
        Files.write(record.toPath(), ("[{\"type\":1,\"title\":\"Summary\",\"text\":\"Plans\"},"
                + "{\"type\":3,\"title\":\"Speaker 1\",\"text\":\"Hello all\"},"
                + "{\"type\":4,\"title\":\"Recording\",\"path\":\"/r.m4a\",\"duration\":1000}]")
                .getBytes(StandardCharsets.UTF_8));
        // Registered before any activity starts, so a broadcast sent on confirm has a listener;
        // without it received would stay all null.
        helper.onCreate();
    }

    @After
    public void tearDown() {
        // Unregisters the helper so it does not outlive this test's application.
        helper.onDestroy();
    }

    /** Opens the record as the bottom sheet's edit button does and edits its paragraph. */
    private MeetDetailEditActivity openAndEditParagraph() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetDetailEditActivity.class)
                .putExtra("scene", 1).putExtra("filename", "weekly.json").putExtra("can_editable", true);
        // setup() takes the activity through create, start and resume, so its views exist for the
        // title check.
        MeetDetailEditActivity activity = Robolectric.buildActivity(MeetDetailEditActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.title_edit),
                ((TextView) activity.findViewById(R.id.id_7f0903b5)).getText().toString());
        // Runs the queued main-looper work so the list is laid out and its view holders exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // the title stands apart from "Cancel" beside it
        TextView title = activity.findViewById(R.id.id_7f0903b5);
        // Compares the right edge of the view beside the title with where the title's first line
        // starts drawing, so the text cannot overlap it even when the title is centred in a wide
        // view.
        assertTrue(activity.findViewById(R.id.id_7f09039c).getRight() < title.getLeft() + title.getLayout().getLineLeft(0));
        RecyclerView list = activity.findViewById(R.id.meet_detail_list);
        assertTrue(list.getHeight() > 0);
        // Adapter position 1 is the speaker entry of the record; its second child is taken as the
        // editable paragraph.
        EditText paragraph = (EditText) ((ViewGroup) list.findViewHolderForAdapterPosition(1).itemView).getChildAt(1);
        paragraph.setText("Hello everyone");
        // Lets any posted text-change handling run, so the editor holds the edit before a button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void anEditedParagraphIsBroadcastOnConfirm() throws Exception {
        MeetDetailEditActivity activity = openAndEditParagraph();

        // The confirm button; saving may finish later, so the loop below waits for the screen to
        // close.
        activity.findViewById(R.id.id_7f0903a0).performClick();
        // Polls at most 100 times, each time moving the looper clock on 100 ms and sleeping 10 ms
        // of real time so off-thread work can post its result; that allows up to about 10 s of
        // looper time.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        // The file name, the edited paragraph as the text part, then the two counts 1 and 0 as the
        // activity derives them from this record.
        assertArrayEquals(new Object[]{"weekly.json", "Hello everyone", 1, 0}, received);
        String saved = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("\"text\":\"Hello everyone\""));
        // The path is matched in escaped form, slash written as backslash-slash, as the JSON
        // writer emits it; the unedited recording entry must survive the rewrite.
        assertTrue(saved.contains("\"path\":\"\\/r.m4a\""));
    }

    @Test
    public void backAfterAnEditAsksAndDiscardingSendsNothing() {
        MeetDetailEditActivity activity = openAndEditParagraph();

        // With an unsaved edit, back must show a dialog instead of closing.
        activity.onBackPressed();
        VDialog dialog = (VDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The negative button discards the edit: the screen closes and no update is broadcast.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertNull(received[0]);
    }
}
