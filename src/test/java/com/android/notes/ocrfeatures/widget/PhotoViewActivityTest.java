package com.android.notes.ocrfeatures.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.android.notes.R;
import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.ir.OcrFrames;
import com.vivo.camerascan.TextPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** L2: the editor's picture view reads the text of the picture on screen and hands it to the text preview. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    private static String picture(String name, int width) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static String extract(PhotoViewActivity activity) {
        activity.findViewById(R.id.extract_custom_view).performClick();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("com.android.notes.EditWidget", preview.getStringExtra("from_activity"));
        return preview.getStringExtra("extract_words");
    }

    @Test
    public void extractReadsThePictureOnScreen() throws Exception {
        ReflectionHelpers.setStaticField(AISdkManager.class, "irFrame", OcrFrames.readingWidths());
        ArrayList<String> images = new ArrayList<>();
        images.add(picture("a_gallery.png", 30));
        images.add(picture("b_gallery.png", 60));
        // The intent the editor sends when a picture of the note is tapped.
        Intent intent = new Intent("com.vivo.gallery.ACTION_VIEW")
                .setDataAndType(Uri.fromFile(new File(images.get(0))), "image/*")
                .putStringArrayListExtra("ImagesUri", images).putExtra("Index", 0).putExtra("BBKNotes", true);
        assertEquals(PhotoViewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        TextView exportLabel = activity.findViewById(R.id.menu_view).findViewById(R.id.title);
        assertEquals("Export", exportLabel.getText().toString());

        assertEquals("picture 30", extract(activity));
        ViewPager2 pager = activity.findViewById(2131297620);
        pager.setCurrentItem(1, false);
        assertEquals("picture 60", extract(activity));
    }
}
