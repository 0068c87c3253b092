/*
 * Builds a MaxHeightRecyclerView over a fixed-size adapter and caps its height at 300px. It then
 * measures the list with an unbounded height, as a scrolling parent would pass, and checks that
 * the measured height equals the cap.
 */
package com.android.notes.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A list with a maximum height stays within it inside a scrolling container. */
@RunWith(RobolectricTestRunner.class)
public class MaxHeightRecyclerViewTest {

    @Test
    public void aLongListInAScrollingParentStopsAtItsMaximumHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxHeightRecyclerView list = new MaxHeightRecyclerView(activity, null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Each row is a plain view 100px tall and binding does nothing, because only the total
        // content height matters here.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Twenty rows of 100px come to 2000px of content, well above the 300px cap, so the
                // cap has to cut the height.
                return 20;
            }
        });
        list.setMaxHeight(300);

        // An UNSPECIFIED height spec of size 0 is what a scrolling parent passes; without the cap
        // the list would be free to report all 2000px.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(300, list.getMeasuredHeight());
    }
}
