/*
 * Sets two anonymous RemoveListener implementations on a DragSortListView in turn, one overriding
 * remove and one overriding onRemove. After each one it calls removeItem and then checks that each
 * call reached the current listener with the right position.
 */
package com.android.notes.widget.common.list;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The list screens delete a row through removeItem(); each screen implements one form of the listener. */
@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

    @Test
    public void removeItemReachesEitherFormOfTheRemoveListener() {
        DragSortListView list = new DragSortListView(RuntimeEnvironment.getApplication());
        final List<Integer> removed = new ArrayList<>();
        // This listener overrides only remove(int), so removeItem(3) has to reach that method.
        list.setRemoveListener(new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
                removed.add(which);
            }
        });
        list.removeItem(3);
        // The replacement overrides only onRemove and records -which, so its entry can be told
        // apart from the first listener's.
        list.setRemoveListener(new DragSortListView.RemoveListener() {
            @Override
            public void onRemove(int which) {
                removed.add(-which);
            }
        });
        list.removeItem(5);
        // The expected list is [3, -5]: one entry per removeItem, in order, each made by the
        // listener set at that time.
        assertEquals(2, removed.size());
        assertEquals(3, (int) removed.get(0));
        assertEquals(-5, (int) removed.get(1));
    }
}
