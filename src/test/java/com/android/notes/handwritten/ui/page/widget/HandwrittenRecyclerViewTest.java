/*
 * Checks that the page recycler opens on the page index given to setup. It fills an adapter with
 * three pages, attaches it and puts the view on screen. It then calls setup with index 2 and runs
 * 200 ms of looper time before reading the current position.
 */
package com.android.notes.handwritten.ui.page.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.ui.adapter.PageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HandwrittenRecyclerViewTest {
    @Test
    public void theEditorStartsOnTheGivenPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HandwrittenRecyclerView pages = new HandwrittenRecyclerView(activity, null);
        PageAdapter adapter = new PageAdapter("note", 100, 100);
        // Three pages make index 2 the last valid page.
        for (int i = 0; i < 3; i++) {
            adapter.getPages().add(new HandwrittenPage("page" + i));
        }
        pages.setHandwrittenAdapter(adapter);
        activity.setContentView(pages);
        // The view is already in the window when setup runs, so the position can be applied to a
        // laid-out list.
        pages.setup(activity, 2, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, pages.getCurrentPagePosition());
    }
}
