/*
 * Checks that removing the adapter's only pen through addOrDeletePen with false fires
 * onItemRangeRemoved at position 0, and that getItemCount then reports 1.
 */
package com.vivo.penengine.common.adapter;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.doodle.engine.entity.Pen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The side panel's list is told of each pen taken out, the last one too. */
@RunWith(RobolectricTestRunner.class)
public class SideBrushFavoritesAdapterTest {

    @Test
    public void deletingTheOnlyPenIsAnnounced() {
        Pen pen = new Pen(1);
        SideBrushFavoritesAdapter adapter = new SideBrushFavoritesAdapter(
                Collections.singletonList(pen), RuntimeEnvironment.getApplication());
        // Starts at -1, so if no removal is announced the position check fails instead of passing
        // on a default 0.
        int[] removed = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] = positionStart;
            }
        });

        // A separate Pen(1) instance, so the removal depends on the adapter matching it to the
        // stored pen by something other than object identity.
        adapter.addOrDeletePen(new Pen(1), false);

        assertEquals(1, adapter.getItemCount());
        assertEquals(0, removed[0]);
    }
}
