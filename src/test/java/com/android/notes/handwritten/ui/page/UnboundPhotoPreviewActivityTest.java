/*
 * Writes a blank 40x60 PNG under files/handwritten/note-3, then starts the preview activity with
 * that path, the guid and the share flag as extras. After draining the main looper, it checks that
 * the back button, the image and the menu are on screen. It then taps the menu item and reads the
 * chooser intent that Robolectric recorded.
 */
package com.android.notes.handwritten.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The preview of an unbounded note's page shares that page image through the chooser. */
@RunWith(RobolectricTestRunner.class)
public class UnboundPhotoPreviewActivityTest {

    @Test
    public void theMenuSharesThePageImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The folder named after the guid matches the guid extra below, and the final assertion
        // checks that tail of the shared URI.
        File page = new File(context.getFilesDir(), "handwritten/note-3/unbound.png");
        page.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, UnboundPhotoPreviewActivity.class)
                .putExtra("intent_key_file_path_share", page.getPath())
                .putExtra("intent_key_guid", "note-3")
                .putExtra("intent_key_is_Share", true);
        UnboundPhotoPreviewActivity activity = Robolectric.buildActivity(UnboundPhotoPreviewActivity.class, intent)
                .setup().get();

        shadowOf(Looper.getMainLooper()).idle();

        // the back button, the page image and the menu all stand in the window
        ViewGroup menu = activity.findViewById(R.id.menu_operate);
        int windowHeight = activity.getWindow().getDecorView().getHeight();
        // Less than a quarter of the window height catches a back button that has stretched to
        // fill the screen.
        assertTrue(activity.findViewById(R.id.handwritten_back_button).getHeight() < windowHeight / 4);
        assertTrue(activity.findViewById(R.id.pre_image).getGlobalVisibleRect(new Rect()));
        assertTrue(menu.getHeight() > 0 && menu.getGlobalVisibleRect(new Rect()));
        menu.findViewById(R.id.item_root).performClick();

        // Robolectric records started activities instead of launching them, so the chooser intent
        // is read back here.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT; the shared file travels as its
        // EXTRA_STREAM URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith("note-3/unbound.png"));
    }
}
