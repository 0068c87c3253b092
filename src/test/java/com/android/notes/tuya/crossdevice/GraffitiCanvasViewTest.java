/*
 * Loads a bean naming a file not yet on disk into a GraffitiCanvasView, then checks that the file
 * was created, that the canvas is empty, and that extracted beans carry the path, type 1 and the
 * change flag.
 */
package com.android.notes.tuya.crossdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * The cross-device doodle's canvas: it loads the doodle file it is given (creating it when
 * missing) and hands back a bean naming that file and whether the doodle changed.
 */
@RunWith(RobolectricTestRunner.class)
public class GraffitiCanvasViewTest {
    /**
     * The rule gives each run its own folder, removed afterwards, so the doodle file starts out
     * missing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadingAMissingFileCreatesItAndTheExtractedBeanNamesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GraffitiCanvasView canvas = new GraffitiCanvasView(activity, null);
        activity.setContentView(canvas, new ViewGroup.LayoutParams(1080, 1600));
        File file = new File(folder.getRoot(), "graffiti.tuya");

        HandwrittenDataBean in = new HandwrittenDataBean();
        in.setFilePath(file.getPath());
        canvas.loadData(in, 0, null);
        // One second of main looper time lets the load finish before the file is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(file.exists());
        assertTrue(canvas.isContentEmpty());
        canvas.setGraffitiChange(true);
        HandwrittenDataBean out = canvas.extractData(true);
        assertEquals(file.getPath(), out.getFilePath());
        assertEquals(1, out.getType());
        assertTrue(out.isChanged());
        // After the flagged extraction, a call with false yields a bean marked unchanged.
        assertFalse(canvas.extractData(false).isChanged());
    }
}
