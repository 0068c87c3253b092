package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.android.notes.insertbmpplus.BitmapCacheHelper;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.StorageManager2;
import com.android.notes.widget.LinedEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** J2: pictures shared together from a gallery (content URIs, copied before they are stored) each land in the note as themselves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedGalleryPicturesTest {

    @Test
    public void picturesSharedFromAGalleryAreEachStoredAsThemselves() throws Exception {
        NotesHomeTest.useScopedStorage();
        // The picture folders are kept process-wide: this test's own storage holds the pictures.
        ReflectionHelpers.setStaticField(FileUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(FileUtils2.class, "instance", null);
        ReflectionHelpers.setStaticField(StorageManager2.class, "instance", null);
        assertEquals(Arrays.asList(30, 31, 32), storedWidths(30, 31, 32));
        // a later share in the same run
        assertEquals(Arrays.asList(40, 41, 42), storedWidths(40, 41, 42));
    }

    private static List<Integer> storedWidths(int... widths) throws Exception {
        ArrayList<Uri> pictures = new ArrayList<>();
        for (int width : widths) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + width + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pictures.add(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.android.notes.fileprovider", file));
        }
        // The pictures are then read together on worker threads; a first native read from a file
        // descriptor made there at once was seen to abort the test JVM, so the test thread makes it.
        try (FileInputStream in = new FileInputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + widths[0] + ".png"))) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures);
        EditWidget editor = Robolectric.buildActivity(EditWidget.class, intent).setup().get();
        LinedEditText body = editor.findViewById(R.id.line_edit_text);
        // The pictures are read together on worker threads, then put into the text in order.
        String[] parts = new String[0];
        for (int i = 0; i < 100 && parts.length < 2 * widths.length + 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            parts = body.getText().toString().split("__END_OF_PART__");
        }
        // Drawn, each picture loads in the background and is then shown, not its loading frame.
        View scroll = editor.findViewById(R.id.main_area_scroll);
        Bitmap shown = Bitmap.createBitmap(scroll.getWidth(), scroll.getHeight(), Bitmap.Config.ARGB_8888);
        EmptyNotesImageSpan[] spans = body.getText().getSpans(0, body.length(), EmptyNotesImageSpan.class);
        int loaded = 0;
        for (int i = 0; i < 100 && loaded < widths.length; i++) {
            scroll.draw(new Canvas(shown));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            loaded = (int) Arrays.stream(spans).filter(span -> BitmapCacheHelper.getInstance(editor).getBitmap(span.getFileName()) != null).count();
        }
        assertEquals(widths.length, loaded);
        File folder = new File(StorageManager2.getInstance(RuntimeEnvironment.getApplication()).getPicturePath(".vivoNotes"));
        // odd parts are the stored pictures' names; an empty file has no width (-1)
        List<Integer> stored = new ArrayList<>();
        for (int i = 1; i < parts.length; i += 2) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(folder, parts[i]).getPath(), bounds);
            stored.add(bounds.outWidth);
        }
        return stored;
    }
}
