package com.torviria.widget.scrollbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Lists get their scroll bar from the builder's short names; dragging its thumb scrolls the list. */
@RunWith(RobolectricTestRunner.class)
public class FastScrollControllerTest {

    @Test
    public void draggingTheThumbScrollsTheListInProportion() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1000);

        f_2 bar = new g_2(list).e(0, 0, 0, 0).a();
        bar.i0(true);
        bar.j0(true);

        // 10000px of content in a 1000px window: a 100px thumb at the top of a 1000px track.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 396, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 396, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 396, 500, 0));

        // The thumb moved half of its free track (450 of 900), so the list shows the middle.
        int offset = list.computeVerticalScrollOffset();
        assertTrue("offset " + offset, Math.abs(offset - 4500) <= 100);

        // A touch away from the thumb stays with the list.
        assertEquals(false, bar.O(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_DOWN, 100, 500, 0)));
    }

    @Test
    public void draggingTheThumbOfAScrollViewFollowsTheFinger() {
        ScrollView scroll = new ScrollView(RuntimeEnvironment.getApplication());
        View content = new View(scroll.getContext());
        content.setMinimumHeight(10000);
        scroll.addView(content);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 400, 1000);
        f_2 bar = new g_2(scroll).e(0, 0, 0, 0).a();
        bar.i0(true);
        bar.j0(true);

        // The view scrolls itself, so its offset changes under the finger during the drag.
        long now = SystemClock.uptimeMillis();
        bar.O(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 396, 50, 0));
        bar.O(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 396, 500, 0));
        bar.O(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 396, 510, 0));

        // 460 of the 900px free track.
        assertTrue("offset " + scroll.getScrollY(), Math.abs(scroll.getScrollY() - 4600) <= 20);
    }
}
