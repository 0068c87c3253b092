/*
 * Registers a content provider under the media authority that answers every query with one PDF
 * row. It then opens the insert screen with request type 1, lays out its list by hand and clicks
 * the first row. The test expects RESULT_OK with an Attachment extra whose file name comes from
 * that row.
 */
package com.android.notes.attachment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.attachment.bean.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pending until Attachment compiles (FileSizeFormatter, NotesBaseApplication). A6: the picker
 * lists the device's documents and hands the tapped one back.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentInsertActivityTest {

    /**
     * Ignores the uri, selection and order of every query. Because addRow needs one value per
     * column, the screen must ask for exactly six columns in the order the row fills them.
     */
    public static class FakeMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The six values are an id, path, display name, size in bytes, a time value and a MIME
            // type.
            cursor.addRow(new Object[]{1L, "/sdcard/a.pdf", "a.pdf", 2048L, 1700000000L, "application/pdf"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void tappedDocumentIsReturned() {
        // Registering under MediaStore.AUTHORITY routes the screen's media queries to FakeMedia.
        Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachmentInsertActivity.class)
                .putExtra("attachment_request_type", 1);
        Activity activity = Robolectric.buildActivity(AttachmentInsertActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The list is the first child of the holder view rather than a view with its own id.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(com.android.notes.R.id.holder_view)).getChildAt(0);
        list.measure(0, 0);
        // Without a layout pass the recycler creates no view holders, and the lookup on the next
        // line would return null.
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Attachment picked = shadowOf(activity).getResultIntent().getParcelableExtra("attachment");
        // The name comes from the provider's display-name value, so a match shows the row passed
        // through unchanged.
        assertEquals("a.pdf", picked.getFileName());
    }
}
