/*
 * Starts a fade to GONE and, before it ends, asks for VISIBLE, then runs three seconds of looper
 * time so both animations finish.
 */
package com.android.notes.handwritten.ui.page.paper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PaperStyleChangeViewTest {
    @Test
    public void aShowDuringTheFadeOutLeavesTheSwitchShown() {
        PaperStyleChangeView view = new PaperStyleChangeView(RuntimeEnvironment.getApplication(), null);
        view.setVisibilityAnimated(View.GONE, true);
        // After the looper runs, the view must be visible at full alpha.
        view.setVisibilityAnimated(View.VISIBLE, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1f, view.getAlpha(), 0f);
    }
}
