/*
 * Tests the handwritten page picker. openPicker writes a note with the given page ids and a small
 * PNG thumbnail per page, calls HandwrittenBatchSelectActivity.launch from a host activity, and
 * builds the picker from the intent the host started. It then waits for the pages to load off the
 * main thread and lays out the list at 1080x1920 so that view holders exist. The action argument
 * picks the mode: with 0 the share button sends pages through a chooser, and with 1 it exports
 * them into MediaStore, checked through the inserts the content resolver shadow recorded.
 */
package com.android.notes.handwritten.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.handwritten.data.bean.HandwrittenNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import handwritingstore.FileConstants;
import handwritingstore.HandwrittenNoteStore;

/** The page picker of a handwritten note shares the chosen page images, or exports them to the pictures. */
@RunWith(RobolectricTestRunner.class)
public class HandwrittenBatchSelectActivityTest {

    @Test
    public void sharingSendsTheSelectedPageImagesThroughTheChooser() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HandwrittenBatchSelectActivity picker = openPicker(host, 0, "note-1", "p1", "p2");
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // Two pages plus one footer make three items, with p1 and p2 at positions 0 and 1.
        assertEquals(3, list.getAdapter().getItemCount());
        // each page's tile shows its thumbnail
        assertNotNull(((BitmapDrawable) ((ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image)).getDrawable()).getBitmap());

        // Tapping the second page takes it out of the selection.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // the re-emitted items keep their one footer
        assertEquals(3, list.getAdapter().getItemCount());
        // Every page starts selected, so taking p2 out leaves one of two.
        assertEquals("1 of 2 pages selected", ((TextView) picker.findViewById(R.id.title)).getText().toString());
        picker.findViewById(R.id.share_btn).performClick();

        assertTrue(picker.isFinishing());
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Only p1 remains selected, so a single-stream ACTION_SEND is expected inside the chooser.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri page = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI comes from the app's file provider, and its path ends in the note guid,
        // the thumbnails folder and the page's png, which is where openPicker wrote the file.
        assertEquals("com.android.notes.hdw.fileprovider", page.getAuthority());
        assertTrue(page.getPath().endsWith("note-1/thumbnails/p1.png"));
    }

    @Test
    public void selectAllClearsTheSelectionAndDisablesSharing() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HandwrittenBatchSelectActivity picker = openPicker(host, 0, "note-3", "p1", "p2");
        TextView title = picker.findViewById(R.id.title);
        TextView selectAll = picker.findViewById(R.id.select_all);
        // All pages start selected, so the toggle offers "Deselect all".
        assertEquals("2 of 2 pages selected", title.getText().toString());
        assertEquals("Deselect all", selectAll.getText().toString());

        selectAll.performClick();

        assertEquals("Select all", selectAll.getText().toString());
        // With nothing selected, the title falls back to the plain share string and the share
        // button is disabled.
        assertEquals(picker.getString(R.string.handwritten_share), title.getText().toString());
        assertFalse(picker.findViewById(R.id.share_btn).isEnabled());
    }

    @Test
    public void exportingPutsEveryPageIntoThePictures() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HandwrittenBatchSelectActivity picker = openPicker(host, 1, "note-2", "p1", "p2");

        // In export mode the same button exports, and every page is still selected.
        picker.findViewById(R.id.share_btn).performClick();

        List<String> names = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(host.getContentResolver()).getInsertStatements()) {
            // Each recorded insert must target external images; names are collected in insert
            // order, so p1 must come before p2.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            ContentValues values = insert.getContentValues();
            names.add(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        }
        assertEquals(List.of("p1.png", "p2.png"), names);
    }

    private static HandwrittenBatchSelectActivity openPicker(Activity host, int action, String guid,
                                                             String... pages) throws Exception {
        HandwrittenNote note = new HandwrittenNote();
        note.setGuid(guid);
        // Thumbnails go in a "thumbnails" folder under the note's path, the same path the shared
        // URI is checked against.
        File thumbnails = new File(FileConstants.getNotePath(guid), "thumbnails");
        thumbnails.mkdirs();
        for (String page : pages) {
            note.getPages().add(page);
            try (FileOutputStream out = new FileOutputStream(new File(thumbnails, page + ".png"))) {
                // A 4x6 bitmap is enough to give each tile a decodable PNG.
                Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The note is stored after its thumbnail files exist, so the picker finds both when it
        // loads.
        new HandwrittenNoteStore(guid).write(note);

        // 1080 and 1920 match the size the list is measured at below; "handwritten" is passed as
        // it stands.
        HandwrittenBatchSelectActivity.launch(host, action, guid, 1080, 1920, "handwritten");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<HandwrittenBatchSelectActivity> controller =
                Robolectric.buildActivity(HandwrittenBatchSelectActivity.class, intent).setup();
        HandwrittenBatchSelectActivity picker = controller.get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The pages load off the main thread.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            // Up to 100 rounds of a 20 ms sleep and a main-looper idle, about two seconds; if no
            // items arrive, the loop ends quietly and the caller's assertions fail.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measuring and laying out at the launch size makes the RecyclerView bind view holders,
        // which findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return picker;
    }
}
