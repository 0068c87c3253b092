package com.android.notes.tuya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.vivo.penengine.common.entity.TapeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The notebook's canvas loads a page's data: a page file not written yet is made (a path stored
 * while the files folder was unknown is mended first), the canvas then counts as holding content,
 * and the data it hands back to save is the page's, with its file and the change it saw.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesCanvasViewTest {

    private static NotesCanvasView load(Activity activity, String path) {
        NotesCanvasView canvas = new NotesCanvasView(activity);
        activity.setContentView(canvas, new ViewGroup.LayoutParams(600, 800));
        HandwrittenDataBean page = new HandwrittenDataBean(1, "page1");
        page.setFilePath(path);
        canvas.loadData(page, 0, TapeState.NONE);
        shadowOf(Looper.getMainLooper()).idle();
        return canvas;
    }

    @Test
    public void aLoadedPageMakesItsFileAndHandsBackItsData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getExternalFilesDir(null), "handwritten/note1/page1.tuya");
        NotesCanvasView canvas = new NotesCanvasView(activity);
        assertNull(canvas.extractData(true));
        assertTrue(canvas.isContentEmpty());

        canvas = load(activity, file.getPath());
        assertTrue(file.exists());
        assertFalse(canvas.isContentEmpty());
        canvas.setChange(true);
        HandwrittenDataBean saved = canvas.extractData(true);
        assertEquals("page1", saved.getGuid());
        assertEquals(1, saved.getType());
        assertEquals(file.getPath(), saved.getFilePath());
        assertTrue(saved.isChanged());
        assertFalse(canvas.isChanged());

        File mended = new File(activity.getExternalFilesDir(null), "handwritten/note1/page2.tuya");
        load(activity, "null/handwritten/note1/page2.tuya");
        assertTrue(mended.exists());
    }
}
