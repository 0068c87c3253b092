/*
 * Completes the fade-out started by ScaleLockLayout.hideWithAnimation. When the fade starts, it
 * clears the owner's cancelHide flag and makes the owner visible. When the fade ends or is
 * cancelled, it sets the layout to fully transparent and GONE, unless showWithAnimation has set
 * cancelHide to interrupt the hide. A normal end also reports a statistics event with the scale
 * percent, whether that percent is at least 1000, and the page type.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.animation.Animator;
import android.view.View;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;

class HideAnimatorListener implements Animator.AnimatorListener {
    final ScaleLockLayout owner;

    HideAnimatorListener(ScaleLockLayout layout) {
        this.owner = layout;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Clearing the flag at the start means a cancel left over from an earlier show cannot
        // suppress this run's hide.
        owner.cancelHide = false;
        owner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LogUtils2.debug(ScaleLockLayout.TAG, "setViewGoneDelay onAnimationEnd isCancelHideAnim = " + owner.cancelHide);
        // showWithAnimation sets cancelHide before calling cancel(). Animator.cancel then calls
        // onAnimationCancel and then onAnimationEnd, and both see true and leave the layout
        // showing.
        if (!owner.cancelHide) {
            owner.setAlpha(0f);
            owner.setVisibility(View.GONE);
            String ifMax = owner.scalePercent >= 1000 ? "1" : "0";
            StatisticsUtils.reportEvent("040|83|46|12", true,
                    "if_max", ifMax, "scale_num", String.valueOf(owner.scalePercent),
                    "paper_size", owner.unbounded ? "2" : "1");
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        LogUtils2.debug(ScaleLockLayout.TAG, "setViewGoneDelay onAnimationCancel isCancelHideAnim = " + owner.cancelHide);
        if (!owner.cancelHide) {
            owner.setAlpha(0f);
            owner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
