/*
 * Finishes a footer settle: when an animation ends, or right away when called with null, it
 * unlocks the footer, can mark that no more data remains, and moves a LoadFinish layout back to
 * None. SettleRunnable creates it and either attaches it to the spinner animator or calls
 * onAnimationEnd(null).
 */
package com.torviria.widget.smartrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.torviria.widget.smartrefresh.constant.RefreshState;

/**
 * 结束动画的监听
 *  
 * */
class AnimEndListener extends AnimatorListenerAdapter {
    final SettleRunnable settle;
    final boolean addToWindow;

    AnimEndListener(SettleRunnable settle, boolean addToWindow) {
        this.settle = settle;
        this.addToWindow =addToWindow;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A callback from an animator with duration 0, such as one cut short by setting duration 0
        // before cancel, does no cleanup.
        if (animation != null) {
            final long dr = animation.getDuration();
            if (dr == 0L) {
                return;
            }
        }
        settle.smartRefreshLayout.footerLocked = false;
        // addToWindow carries SettleRunnable's refreshAfter flag.
        if (addToWindow) {
            settle.smartRefreshLayout.setNoMoreData(true);
        }

        if (settle.smartRefreshLayout.state == RefreshState.LoadFinish) {
            settle.smartRefreshLayout.notifyStateChanged(RefreshState.None);
        }
    }
}
