/*
 * Keeps the row being edited in a to-do RecyclerView in view while the soft keyboard's inset
 * animation runs. onPrepare marks the fragment as animating, detaches the list's item animator and
 * flips an up/down toggle. On down it restores a bottom padding the height of the navigation view;
 * on up it clears the padding and scrolls the editing row. onEnd clears the fragment flag and
 * reattaches the item animator, so the state set in onPrepare is undone only there.
 */
package com.android.notes.todo.view;

import android.view.View;
import android.view.WindowInsetsAnimation;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.todo.ToDoAdapter;
import com.android.notes.todo.ToDoFragment;
import com.android.notes.utils.LogUtil;

public class ToDoImeAnimCallback extends WindowInsetsAnimationCallback {


    private static final String TAG = "ToDoImeAnimationCallback";

    /**
     * Pixels scrolled when the editing row sits in the lower part of the list but is not covered.
     */
    private static final int DEFAULT_OFFSET = 60;
    private static final int ANIM_DURATION = 150;

    private final ToDoFragment mToDoFragment;
    private final RecyclerView mToDoListRV;
    private final ToDoAdapter mAdapter;
    private final TodoItemAnimator mTodoItemAnimator;

    private static final int IME_DOWN = -1;
    /**
     * Starts at IME_DOWN, so the first onPrepare counts as keyboard up; the direction is only
     * toggled and is never read from the insets.
     */
    private int imeState = IME_DOWN;

    final LinearInterpolator scrollAnim = new LinearInterpolator();

    private final int paddingBottom = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.navigation_view_height);

    public ToDoImeAnimCallback(ToDoFragment toDoFragment, RecyclerView toDoListRV, ToDoAdapter adapter, TodoItemAnimator todoItemAnimator) {
        mToDoFragment = toDoFragment;
        mToDoListRV = toDoListRV;
        mAdapter = adapter;
        mTodoItemAnimator = todoItemAnimator;
    }


    @Override
    public void onPrepare(@NonNull WindowInsetsAnimation animation) {
        super.onPrepare(animation);
        if (null != mToDoFragment) {
            mToDoFragment.setInImeAnimProgress(true);
        }

        // Removed for the whole inset animation and set back in onEnd.
        mToDoListRV.setItemAnimator(null);
        // Toggle between IME up (1) and IME down (-1) on each animation
        imeState *= -1;
        if (imeState == IME_DOWN) {
            mToDoListRV.setPadding(0, 0, 0, paddingBottom);
        } else {
            mToDoListRV.setPadding(0, 0, 0, 0);
            upAnim();
        }

    }


    private void upAnim() {
        if (null != mAdapter.getEditingHolder()) {
            View v = mAdapter.getEditingHolder().itemView;
            final int[] location = new int[2];
            final int[] parentLoc = new int[2];
            v.getLocationOnScreen(location);
            mToDoListRV.getLocationOnScreen(parentLoc);

            final int viewEndY = location[1] + v.getHeight();
            // Bottom of the usable area in screen coordinates. Example: list top 100, height 1000
            // and padding 120 give 980; a row ending at 1000 scrolls 20, and a 100 high row ending
            // at 700 passes 980/2 + 100 = 590 and scrolls 60.
            final int parentEndY = parentLoc[1] + mToDoListRV.getHeight() - paddingBottom;

            if (viewEndY >= parentEndY) {
                int ad = viewEndY - parentEndY;
                LogUtil.d(TAG, "<onPrepare> ad " + ad);
                mToDoListRV.smoothScrollBy(0, ad,scrollAnim,ANIM_DURATION);
            } else if (viewEndY >= (parentEndY/2 + v.getHeight())) {
                mToDoListRV.smoothScrollBy(0, DEFAULT_OFFSET,scrollAnim,ANIM_DURATION);
            }

        }
    }

    @Override
    public int getBaseline() {
        return -1;
    }

    @Override
    public void onDistanceChange(int fraction, int height, int duration) {
    }

    @Override
    public void onEnd(@NonNull WindowInsetsAnimation animation){
        super.onEnd(animation);
        if (null != mToDoFragment) {
            mToDoFragment.setInImeAnimProgress(false);
        }
        mToDoListRV.setItemAnimator(mTodoItemAnimator);

    }


}
