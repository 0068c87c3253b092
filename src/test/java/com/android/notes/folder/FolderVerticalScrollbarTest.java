/*
 * Checks that a FolderVerticalScrollbar bound to a list before it is attached removes every scroll
 * listener it added once it is detached. CountingList keeps the net number of scroll listeners by
 * counting adds and removes. The test adds the bar to the list's parent and then removes it again.
 */
package com.android.notes.folder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A scroll bar bound to its list before it is shown lets go of the list when it is removed. */
@RunWith(RobolectricTestRunner.class)
public class FolderVerticalScrollbarTest {

    private static class CountingList extends RecyclerView {
        /**
         * Net count: +1 on each add and -1 on each remove, so 0 means adds and removes balance;
         * which listener was passed is not checked.
         */
        int scrollListeners;

        CountingList(Context context) {
            super(context);
        }

        @Override
        public void addOnScrollListener(@NonNull OnScrollListener listener) {
            super.addOnScrollListener(listener);
            scrollListeners++;
        }

        @Override
        public void removeOnScrollListener(@NonNull OnScrollListener listener) {
            super.removeOnScrollListener(listener);
            scrollListeners--;
        }
    }

    @Test
    public void aBarBoundBeforeAttachLeavesNoListenerAfterDetach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        CountingList list = new CountingList(activity);
        root.addView(list);
        activity.setContentView(root);

        FolderVerticalScrollbar bar = new FolderVerticalScrollbar(activity, null);
        // Binding comes before addView, so a listener registered at bind time, not at attach, must
        // still be released on detach.
        bar.bindRecyclerView(list);
        root.addView(bar);
        root.removeView(bar);

        // Zero holds both when the bar never registered a listener and when it removed each one it
        // added.
        assertEquals(0, list.scrollListeners);
    }
}
