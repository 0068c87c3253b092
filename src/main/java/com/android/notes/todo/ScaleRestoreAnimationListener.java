/*
 * Ends the synthetic swipe gesture when the collapse animation finishes. It sends an ACTION_UP at
 * x 0 and the stored anchor y, using the gesture's original down time, to the RecyclerView. When
 * the fragment is not visible, it also refreshes row 0.
 */
package com.android.notes.todo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;

import com.android.notes.utils.LogUtils2;

class ScaleRestoreAnimationListener extends AnimatorListenerAdapter {

    final ShowTipsAnimationListener showTipsAnimationListener;

    ScaleRestoreAnimationListener(ShowTipsAnimationListener showTipsAnimationListener) {
        this.showTipsAnimationListener = showTipsAnimationListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The down time must be the same startTime used for the DOWN and MOVE events, so the
        // RecyclerView treats this as the end of that gesture.
        showTipsAnimationListener.todoGuide.dispatchTouchEvent(showTipsAnimationListener.startTime, MotionEvent.ACTION_UP, 0, showTipsAnimationListener.anchorY);
        if (showTipsAnimationListener.todoGuide.todoFragment != null && !showTipsAnimationListener.todoGuide.todoFragment.isVisible()) {
            // Row 0 is not refreshed while an insert is running, but the log line below is still
            // written.
            if (showTipsAnimationListener.todoGuide.todoAdapter != null && !showTipsAnimationListener.todoGuide.todoAdapter.isInsertInProgress()) {
                showTipsAnimationListener.todoGuide.todoAdapter.notifyItemChanged(0);
            }
            LogUtils2.d("TodoGuide", "showTodoTips:mAdapter.notifyItemChanged(0) ");
        }
    }
}
