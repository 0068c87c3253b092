/*
 * Finishes a load-more in two passes posted on the layout's handler. The first pass (attempts 0)
 * settles the current state: it clears a pending secondary load, stops a footer drag rebound, or,
 * while Loading with a footer and content present, switches to LoadFinish and reposts itself after
 * delay. The second pass asks the footer to finish, notifies finish listeners, ends any touch or
 * nested scroll in progress, then posts animateTo. animateTo returns the spinner and hands cleanup
 * to AnimEndListener.
 */
package com.torviria.widget.smartrefresh;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;

import com.torviria.widget.smartrefresh.constant.RefreshState;

import refreshapi.SpeedDefaults;

import refreshlistener.BaseResponse;

/**
 * 加载结束后的收尾与回弹
 *  
 * */
class SettleRunnable implements Runnable {
    final boolean refreshAfter;
    final VSmartRefreshLayout smartRefreshLayout;
    final boolean isLoadMore;
    final boolean useDuration;
    /**
     * Milliseconds between the first and second pass.
     */
    final int delay;
    /**
     * 0 on the first pass; it is raised before the repost, so the next run takes the second-pass
     * branch.
     */
    int attempts;

    /**
     * Parameter mapping: duration becomes delay, toRebound becomes refreshAfter, loadMore becomes
     * isLoadMore, duration2 becomes useDuration.
     */
    SettleRunnable(VSmartRefreshLayout srl, int duration, boolean toRebound, boolean loadMore, boolean duration2) {
        smartRefreshLayout = srl;
        delay = duration;
        refreshAfter = toRebound;
        isLoadMore = loadMore;
        useDuration = duration2;
        attempts = 0;
    }

    private void animateTo(final int to, final boolean addToWindow) {
        final ValueAnimator.AnimatorUpdateListener run;
        // When content should scroll after loading and the target is above zero, the content's
        // listener is applied once, right away, with a dummy animator.
        if (smartRefreshLayout.scrollContentWhenLoaded && to < 0) {
            run = smartRefreshLayout.refreshContent.scrollContentWhenFinished(smartRefreshLayout.spinner);
            if (run != null) {
                run.onAnimationUpdate(ValueAnimator.ofInt(0, 0));
            }
        } else {
            run = null;
        }
        final AnimatorListenerAdapter adapter = new AnimEndListener(SettleRunnable.this, addToWindow);
        final ValueAnimator anim;
        // A positive spinner, on the header side, always animates back to 0.
        if (smartRefreshLayout.spinner > 0) {
            anim = smartRefreshLayout.refreshKernel.animSpinner(0);
        } else if (run == null && smartRefreshLayout.spinner != 0) {
            if (!addToWindow || !smartRefreshLayout.footerFollowWhenNoMoreData) {
                anim = smartRefreshLayout.refreshKernel.animSpinner(0);
            } else if (smartRefreshLayout.spinner < -smartRefreshLayout.footerHeight) {
                anim = smartRefreshLayout.refreshKernel.animSpinner(-smartRefreshLayout.footerHeight);
            } else {
                smartRefreshLayout.notifyStateChanged(RefreshState.None);
                anim = null;
            }
        } else {
            // Spinner at 0 or content scroll in use: stop the rebound, snap the spinner to 0 and
            // set None. Setting duration 0 before cancel makes any AnimEndListener on it return
            // early.
            if (smartRefreshLayout.reboundAnimator != null) {
                smartRefreshLayout.reboundAnimator.setDuration(0L);
                smartRefreshLayout.reboundAnimator.cancel();
                smartRefreshLayout.reboundAnimator = null;
            }
            smartRefreshLayout.refreshKernel.moveSpinner(0, false);
            smartRefreshLayout.refreshKernel.setState(RefreshState.None);
            anim = null;
        }
        // When no animation was started, cleanup runs now through the null path.
        if (anim != null) {
            anim.addListener(adapter);
        } else {
            adapter.onAnimationEnd(null);
        }
    }

    @Override
    public void run() {
        if (this.attempts == 0) {
            // A secondary load pending while the state is None is simply cleared.
            if (smartRefreshLayout.state == RefreshState.None && smartRefreshLayout.secondaryState == RefreshState.Loading) {
                smartRefreshLayout.secondaryState = RefreshState.None;
                smartRefreshLayout.resetStatus();
            } else if (smartRefreshLayout.reboundAnimator != null && ((smartRefreshLayout.state.isDragging ||
                    smartRefreshLayout.state == RefreshState.LoadReleased) && smartRefreshLayout.state.isFooter)) {
                // A footer drag or release still rebounding is stopped at once and the spinner
                // animated home; the state becomes PullUpCanceled if an animation started, or None
                // if animSpinner returned null.
                smartRefreshLayout.reboundAnimator.setDuration(0L);
                smartRefreshLayout.reboundAnimator.cancel();
                smartRefreshLayout.reboundAnimator = null;
                smartRefreshLayout.resetStatus();
                if (smartRefreshLayout.refreshKernel.animSpinner(0) == null) {
                    smartRefreshLayout.notifyStateChanged(RefreshState.None);
                } else {
                    smartRefreshLayout.notifyStateChanged(RefreshState.PullUpCanceled);
                }
            } else if (smartRefreshLayout.state == RefreshState.Loading && smartRefreshLayout.refreshFooter  != null
                    && smartRefreshLayout.refreshContent  != null) {
                // While Loading, the layout resets, counts this pass, reposts after delay and
                // shows LoadFinish; returning here postpones refreshAfter to the second pass.
                smartRefreshLayout.resetStatus();
                ++attempts;
                smartRefreshLayout.handler.postDelayed(this, delay);
                smartRefreshLayout.notifyStateChanged(RefreshState.LoadFinish);
                return;
            }
            // In the other first-pass cases the runnable ends here without a second pass, so the
            // no-more-data flag is applied now.
            if (refreshAfter) {
                smartRefreshLayout.setNoMoreData(true);
            }
        } else {
            // The footer's onFinish returns how long its finish display lasts; Integer.MAX_VALUE
            // means no settle at all.
            final int duration = smartRefreshLayout.refreshFooter.onFinish(smartRefreshLayout, isLoadMore, useDuration);
            // Listeners are called only when notification is not suppressed and the footer is a
            // SpeedDefaults.
            if (!smartRefreshLayout.isListenerNotifySuppressed() && smartRefreshLayout.refreshFooter instanceof SpeedDefaults) {
                for (final BaseResponse listener : smartRefreshLayout.finishListeners) {
                    listener.onFooterFinish((SpeedDefaults) smartRefreshLayout.refreshFooter,isLoadMore);
                }
            }
            if (duration < Integer.MAX_VALUE) {
                long delayed = 0L;
                final boolean b = refreshAfter && smartRefreshLayout.footerFollowWhenNoMoreData && smartRefreshLayout.spinner < 0 && smartRefreshLayout.refreshContent.canLoadMore();
                // With footerHeight 120 and b true, spinner -200 gives to = -200 - (-120) = -80,
                // and spinner -50 gives to = 0. With b false, to equals spinner.
                final int to = (smartRefreshLayout.spinner - (b ? Math.max(smartRefreshLayout.spinner, -smartRefreshLayout.footerHeight) : 0));
                // An active drag or nested scroll would fight the settle animation, so the gesture
                // is restarted or ended with synthetic events.
                if (smartRefreshLayout.beingDragged || smartRefreshLayout.nestedInProgress) {
                    final long uptimeMillis = System.currentTimeMillis();
                    if (smartRefreshLayout.beingDragged) {
                        // Stores the last touch y and the distance spinner - to in
                        // favoriteScaleButton and topHandleBar before the gesture is replayed.
                        smartRefreshLayout.favoriteScaleButton =  smartRefreshLayout.lastTouchY;
                        smartRefreshLayout.topHandleBar =  smartRefreshLayout.spinner - to;
                        smartRefreshLayout.beingDragged = false;
                        final int offsetY = smartRefreshLayout.footerTranslationContent ? to : 0;
                        // The down is placed offsetY plus twice touchSlop below the last point,
                        // and the move returns to lastTouchY + offsetY, a step of twice the slop.
                        smartRefreshLayout.dispatchDownEvent(MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_DOWN, smartRefreshLayout.lastTouchX, smartRefreshLayout.lastTouchY + offsetY + smartRefreshLayout.touchSlop * 2, 0));
                        smartRefreshLayout.dispatchMoveEvent(MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_MOVE, smartRefreshLayout.lastTouchX, smartRefreshLayout.lastTouchY + offsetY, 0));
                    }
                    if (smartRefreshLayout.nestedInProgress) {
                        // A nested scroll ends with a synthetic up event and cleared counters.
                        smartRefreshLayout.totalUnconsumed = 0;
                        smartRefreshLayout.dispatchUpEvent(MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_UP, smartRefreshLayout.lastTouchX, smartRefreshLayout.lastTouchY, 0));
                        smartRefreshLayout.setNestedInProgress(false);
                        smartRefreshLayout.topHandleBar = 0;
                    }
                }
                // Waiting for the footer's duration happens only when pulled up and useDuration is
                // set; otherwise animateTo runs without delay.
                if (smartRefreshLayout.spinner < 0) {
                    delayed = (useDuration ? duration : 0);
                }
                // refreshAfter is passed on as addToWindow, so AnimEndListener can set the
                // no-more-data flag.
                smartRefreshLayout.handler.postDelayed(() -> animateTo(to, refreshAfter), delayed);
            }
        }
    }
}
