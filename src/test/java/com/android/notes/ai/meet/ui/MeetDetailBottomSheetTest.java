/*
 * Every test starts from a meeting bottom sheet shown on a bare FragmentActivity. The sheet is
 * built over a two-entry record written to the transfer text folder and a two-page map. The tests
 * then drive the shown dialog: paging with the next button until it closes, opening the editor
 * from the edit icon, checking that the title bar icons have a size, and leaving edit mode.
 */
package com.android.notes.ai.meet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.aitransfer.AITransferSpanData;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FileUtils;
import com.torviria.widget.button.VButton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * N3: a meeting card's bottom sheet shows its record read from the transfer file; the next button
 * steps through the pages the caller gave and closes the sheet after the last, and the edit icon
 * opens the full-screen editor on the same record.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetDetailBottomSheetTest {
    /**
     * Both fields are rebuilt in setUp for every test.
     */
    private FragmentActivity activity;
    private MeetDetailBottomSheet sheet;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The record is written under the transfer text path, and the span data carries only its
        // file name, so the sheet must find the file there.
        File record = new File(FileUtils.getInstance(app).getTransferTextPath(), "weekly.json");
        // Two entries, of types 1 and 3, whose titles are the same strings as the two keys of the
        // page map below.
        Files.write(record.toPath(), ("[{\"type\":1,\"title\":\"Summary\",\"text\":\"Plans\"},"
                + "{\"type\":3,\"title\":\"Speaker 1\",\"text\":\"Hello all\"}]").getBytes(StandardCharsets.UTF_8));
        AITransferSpanData data = new AITransferSpanData();
        data.setOriginalFileName("weekly.json");
        data.setScene(1);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        sheet = MeetDetailBottomSheet.newInstance(data, true);
        // LinkedHashMap keeps insertion order, so Summary is page 1 and Speaker 1 is page 2.
        LinkedHashMap<String, String> pages = new LinkedHashMap<>();
        pages.put("Summary", "summary");
        pages.put("Speaker 1", "paragraph");
        sheet.setContentMap(pages);
        sheet.show(activity.getSupportFragmentManager(), "meet");
        // Idling commits the show transaction, so the dialog exists by the time a test runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNextButtonPagesThroughTheRecordAndCloses() {
        Dialog dialog = sheet.getDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.meet_detail_list);
        // One list item for each entry in the record file.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.record_title), ((TextView) dialog.findViewById(R.id.id_7f090b4e)).getText().toString());
        VButton next = dialog.findViewById(R.id.next_button);
        // With two pages the button starts at 1/2. One click moves to the last page, labelled Done
        // (2/2).
        assertEquals("Next (1/2)", next.getButtonTextView().getText().toString());

        next.performClick();
        assertEquals("Done (2/2)", next.getButtonTextView().getText().toString());
        FastClickUtils.clearClickRecords(); // a later tap, not a double tap
        // A tap on the last page dismisses the sheet; the idle lets the dismissal run before the
        // check.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
    }

    @Test
    public void theEditIconOpensTheFullScreenEditorOnTheRecord() {
        View edit = sheet.getDialog().findViewById(R.id.third_action_icon);
        // The edit icon must be visible here before it is tapped.
        assertEquals(View.VISIBLE, edit.getVisibility());

        edit.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetDetailEditActivity.class.getName(), started.getComponent().getClassName());
        // The editor gets the record's file name and can_editable set to true.
        assertEquals("weekly.json", started.getStringExtra("filename"));
        assertTrue(started.getBooleanExtra("can_editable", false));
    }

    /** The title bar's select, edit and close icons show an image, so a user can see and tap them. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void theTitleBarIconsCanBeSeen() {
        // The qualifiers fix a 411x891 dp screen at mdpi, so layout gives each icon real bounds.
        // The assertion message reports an icon's size if either side is zero.
        for (int id : new int[]{R.id.first_action_icon, R.id.third_action_icon, R.id.close_icon}) {
            View icon = sheet.getDialog().findViewById(id);
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertTrue(icon.getWidth() + "x" + icon.getHeight(), icon.getWidth() > 0 && icon.getHeight() > 0);
        }
    }

    /** Leaving the edit mode brings the next button back, so the record can be paged again. */
    @Test
    public void theNextButtonShowsAgainAfterTheEditMode() {
        Dialog dialog = sheet.getDialog();
        // Taps the first icon, then the edit toggle. Click records are cleared between the two
        // taps so the second is not dropped as a fast repeat.
        dialog.findViewById(R.id.first_action_icon).performClick();
        FastClickUtils.clearClickRecords();
        dialog.findViewById(R.id.edit_toggle_view).performClick();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.next_button).getVisibility());
    }
}
