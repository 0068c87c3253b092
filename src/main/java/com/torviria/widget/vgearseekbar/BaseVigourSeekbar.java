/*
 * A seek bar view that turns touch, key and accessibility input into a progress value. It can snap
 * the value to tick marks, animate a tap toward its target and show a value toast above the thumb.
 * Touch input runs from onTouchEvent through startDrag or trackTouchEvent into applyTouchProgress,
 * then snapToTicks and commitProgress; commitProgress sets the raw progress, moves the thumb and
 * calls gearChangeListener. With calculateMode 2, the public setProgress and getProgress, the
 * toast text and the callbacks use display values, which toRawProgress and
 * convertToDisplayProgress map to and from raw progress. The toast is hidden popupDisappearTime ms
 * later by DisappearRunnable on mHandler, but not while enableStateChangeDelay is set during a
 * touch.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

/**
 * Reads and writes superclass state directly, such as thumb, toastPopupWindow,
 * enableStateChangeDelay, invalidStretchPos and isPendingReset, so changing how the superclass
 * uses these fields affects every method here.
 */
public abstract class BaseVigourSeekbar extends VSeekbarColorEffect {
    //气泡消失动画是否正在执行
    protected boolean dismissingPopup;
    /**
     * Added to the computed progress in trackTouchEvent, but only when the touch x lies inside the
     * track.
     */
    protected float minOffset;
    /**
     * Pixel distance in onTouchEvent MOVE: more than this vertically abandons the touch, more than
     * this horizontally starts a drag.
     */
    protected int touchSlop;
    /**
     * Y of the ACTION_DOWN, compared with each MOVE y to detect a vertical gesture.
     */
    protected float downY;
    //拖动状态标记
    protected boolean isDragging;
    /**
     * Length in ms of the tap animation; it is read only when smoothValueAnima is first created.
     */
    protected int duration;
    /**
     * Animates progress from the drawn value to a tapped target; it is created once and later runs
     * reuse it through setFloatValues.
     */
    protected ValueAnimator smoothValueAnima;
    //vigour过渡动画插值器
    protected PathInterpolator smoothPathInter;
    protected int verticalScrollRange;
    //记录离散刻度信息
    protected int[] scaleData;
    //捕捉刻度偏差范围
    protected int range;
    /**
     * Used by getToastText only when textFormatter is null.
     */
    protected ToastTextProvider toastTextProvider;
    /**
     * Takes priority over toastTextProvider in getToastText.
     */
    protected VProgressSeekbarCompat.TextFormatter textFormatter;

    //目标值
    private float targetProgress;
    //点击动画因新的点击而取消时为 true
    private boolean cancellingForRestart = false;

    //是否为无障碍服务焦点状态
    protected boolean isAccessibilityFocused = false;
    //是否吸附到了刻度
    protected boolean snappedToTick = false;
    protected boolean stickIng = false;
    //键盘操作的步长
    protected int stepValue = 1;
    //上一次触摸的横坐标，用于判断滑动方向
    protected float lastOffset = -10000f;
    //竖直方向移动超出范围后，忽略本次触摸
    protected boolean touchIgnored = false;
    /**
     * Added to the touch fraction of the track, not to pixels, in trackTouchEvent; with the
     * default 0 the touch maps straight to progress.
     */
    protected float thumbWidth = 0;
    /**
     * When true a tap animates through smoothValueAnima; when false it commits the snapped value
     * at once.
     */
    protected boolean mClickEnable = true;
    /**
     * Set by setTickProgress and cleared by drawTicks.
     */
    protected boolean tickDirty = false;
    /**
     * When false, snapToTicks returns its input unchanged and never sets snappedToTick.
     */
    protected boolean mEnableScaleSnapping = true;
    /**
     * While true (the default), isTouchExplorationEnabled is false, announceProgress does nothing
     * and the delegate sends every accessibility event without throttling.
     */
    protected boolean followSystemTalkback = true;
    /**
     * Lowest value touch and accessibility input may reach, applied only while needMinSlidingValue
     * is true.
     */
    protected int minSlidingValue = 0;
    protected boolean needMinSlidingValue = false;
    protected boolean playVibrate = false;
    protected boolean followSystemT700 = false;
    //Toast 消失时长
    protected long popupDisappearTime = 700;

    /**
     * The no-argument Handler uses the looper of the thread that builds the view; it runs only
     * mDisappearRunnable.
     */
    protected Handler mHandler = new Handler();

    /**
     * One shared instance, so removeCallbacks can cancel a pending hide before each new
     * postDelayed.
     */
    protected DisappearRunnable mDisappearRunnable = new DisappearRunnable();
    /**
     * Minimum ms between window-content-changed accessibility events. Values of 500 or less also
     * stop unforced announcements and stop setAccessibilityUpdateTime(boolean) from recording
     * times.
     */
    private long updateValueWaitingTime = 500;
    /**
     * A timestamp rather than a length: the time of the last sent accessibility event or of the
     * last user commit during a touch.
     */
    private long accessibilityDuration = 0L;
    //无障碍动作按下时刻
    private long accessibilityDownTime = 0L;
    //无障碍动作拖动时间
    private long moveDuration = 0L;
    //是否是拖动了
    protected boolean isMove = false;
    /**
     * Tick drawables in the start and end colours, rebuilt by setTickColors whenever a tickMark
     * exists.
     */
    protected Drawable mStartDrawable = null;
    protected Drawable mEndDrawable = null;
    /** 2 shows display values (see convertToDisplayProgress); other modes the raw progress. */
    protected int calculateMode;
    /**
     * X of the ACTION_DOWN, used for the thumb hit test and the horizontal slop check.
     */
    protected float downX;
    protected long downTimestamp;
    protected boolean isTouchStarted;
    /**
     * When false, onTouchEvent returns false for every event, so the parent gets the gesture.
     */
    protected boolean isUserSeekable = true;
    /**
     * Set by setPopupEnabled; false makes triggerToast and animatePopupViewDismiss return at once.
     */
    protected boolean mShowToast = true;
    /**
     * True only after setToastContent found a toastTextView and set its text; when false the show
     * methods hide the toast instead.
     */
    protected boolean toastContentValid;
    /**
     * When true, startThumbPressAnimation does nothing, so the thumb is never marked pressed.
     */
    protected boolean clipParentChildren;
    /**
     * Set by setToastColor.
     */
    protected boolean isDefaultColor;
    /** The toast colour set for night mode. */
    protected int setThumbInfo;
    /** The track and thumb height while the thumb is pressed. */
    protected int animateProgressIfNeeded = maxHeightDimen;
    /**
     * Press animation from 0 to 1, built on first press and reversed by
     * startThumbReleaseAnimation.
     */
    protected ValueAnimator mAnimator;
    /**
     * A cubic Bezier easing with symmetric control points, easing both in and out.
     */
    protected PathInterpolator mPressInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    protected long mPressDuration = 200L;

    /**
     * Hides the toast when the delay runs out, unless a touch is still down. It does not repost
     * itself, so a toast left during a touch stays until the next show call restarts the timer or
     * a dismiss.
     */
    private class DisappearRunnable implements Runnable {
        @Override
        public void run() {
            // A toast view held in the layout fades out through animatePopupViewDismiss; otherwise
            // the PopupWindow closes at once.
            if (BaseVigourSeekbar.this.hasToastView()) {
                if (!BaseVigourSeekbar.this.enableStateChangeDelay) {
                    BaseVigourSeekbar.this.animatePopupViewDismiss();
                }
            } else {
                PopupWindow window = BaseVigourSeekbar.this.toastPopupWindow;
                if (window != null && window.isShowing() && !BaseVigourSeekbar.this.enableStateChangeDelay) {
                    BaseVigourSeekbar.this.toastPopupWindow.dismiss();
                }
            }
        }
    }

    public BaseVigourSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVigourSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseVigourSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @功能描述 设置无障碍更新时间间隔
     * @param time 时间间隔
     */
    public void setAccessibilityUpdateTime(long time){
        // Also installs a new accessibility delegate, so callers need not call
        // setupAccessibilityDelegate as well.
        updateValueWaitingTime = time;
        setupAccessibilityDelegate();
    }


    /**
     * In mode 2 the argument is a display value. With max 100, realMin 10 and minCompat 0,
     * setProgress(55) stores round(0 + 100 * (45 / 90)) = 50.
     */
    @Override
    public synchronized void setProgress(int progress) {
        if(calculateMode==2){
            super.setProgress(toRawProgress(progress));
        }else {
            super.setProgress(progress);
        }
    }

    /**
     * Same mapping as the one-argument form, with the animate flag passed on.
     */
    @Override
    public void setProgress(int progress, boolean animate) {
        if (calculateMode == 2) {
            super.setProgress(toRawProgress(progress), animate);
        } else {
            super.setProgress(progress, animate);
        }
    }

    /**
     * Inverse of setProgress in mode 2: raw 50 with max 100, realMin 10 and minCompat 0 reads back
     * as round(10 + 90 * 0.5) = 55.
     */
    @Override
    public synchronized int getProgress() {
        if (calculateMode == 2) {
            return convertToDisplayProgress(getProgressInternal());
        }
        return getProgressInternal();
    }

    @Override
    @Deprecated
    public void setToastListener(ToastTextProvider textProvider) {
        // On overseas builds without isOverSeas6 the provider is not stored, so the toast keeps
        // its earlier text source.
        if (GearUtils.isOverSeas && !isOverSeas6()) {
            VLogUtils.d("BaseVigourSeekbar_vseekbar_6.1.0.3", " setToastListener is OverSeas but is not OverSeas6 return");
            return;
        }
        this.toastTextProvider = textProvider;
        // The width depends on the text for getMax, so it is measured again whenever the text
        // source changes.
        updateToastWidth();
    }

    @Override
    public void setToastListener(VProgressSeekbarCompat.TextFormatter callback) {
        if (GearUtils.isOverSeas && !isOverSeas6()) {
            VLogUtils.d("BaseVigourSeekbar_vseekbar_6.1.0.3", " setToastListener is OverSeas but is not OverSeas6 return");
            return;
        }
        this.textFormatter = callback;
        updateToastWidth();
    }

    @Override
    public void setToastListener(ToastStateListener toastStateListener) {
        if (GearUtils.isOverSeas && !isOverSeas6()) {
            VLogUtils.d("BaseVigourSeekbar_vseekbar_6.1.0.3", " setToastListener is OverSeas but is not OverSeas6 return");
            return;
        }
        // Stores nothing; only the toast width is measured again.
        updateToastWidth();
    }

    /**
     * True only when the manager exists and is enabled, followSystemTalkback is false, touch
     * exploration is on and this view last received accessibility focus.
     */
    private boolean isTouchExplorationEnabled() {
        AccessibilityManager manager = accessibilityManager;
        return manager != null
                && manager.isEnabled()
                && !followSystemTalkback
                && accessibilityManager.isTouchExplorationEnabled()
                && isAccessibilityFocused();
    }

    /**
     * Announces the position as a percentage of the min to max span, but only if the interval is
     * over 500 ms or force is set.
     */
    private void announceProgress(boolean force) {
        if (followSystemTalkback) {
            return;
        }
        if ((updateValueWaitingTime > 500
                || force)
                && isTouchExplorationEnabled()) {
            if (VStringUtils.isEmpty("")) {
                // Example: progress 30 in 0..120 gives (30 - 0) / 120 * 100, so the text "25.0".
                String speed = "" + (double) (getProgressInternal() - getMinCompat()) / (getMax() - getMinCompat()) * 100;
                announceText(speed);
            } else {
                announceText("");
            }
        }
    }

    /**
     * 记录用户操作时刻，用于限制无障碍事件的发送频率
     */
    protected void setAccessibilityUpdateTime(boolean fromUser) {
        // Times are recorded only from user input while a touch is down.
        // sendAccessibilityEventUnchecked measures from this time, so content-change events wait
        // updateValueWaitingTime after each drag commit.
        if (updateValueWaitingTime <= 500) {
            return;
        }
        if (fromUser && enableStateChangeDelay) {
            accessibilityDuration = System.currentTimeMillis();
        }
    }

    /**
     * Stops scroll containers from taking over the gesture once a drag starts.
     */
    private void requestParentNoIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Calls the superclass directly and so skips the calculateMode 2 mapping in this class's
     * setProgress overrides; callers pass raw progress.
     */
    private synchronized void setProgressRaw(int progress, boolean animate) {
        super.setProgress(progress, animate);
    }

    /**
     * The track drawing is delegated to drawProgress.
     */
    private void drawTrack(Canvas canvas) {
        drawProgress(canvas);
    }

    /**
     * Shows the in-layout toast with an enter animation. The view is positioned in
     * onAnimationStart so it moves and becomes visible as the animation begins.
     */
    private void showPopupViewAnimated(final int[] position) {
        if (mShowToast && toastContainerView != null && hasToastView()) {
            // Cleared so that a later animatePopupViewDismiss is not blocked by a dismiss that was
            // still running.
            dismissingPopup = false;
            Animation showAnimation = AnimationUtils.loadAnimation(themeContext, R.anim.torviria_seekbar_popup_view_show_rom14_0);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    showPopupView(position);
                    toastContainerView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toastContainerView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            toastContainerView.startAnimation(showAnimation);
        }
    }

    /**
     * The listener gets onStartTrackingTouch before the first progress change from
     * trackTouchEvent. Parent interception is blocked last, once the drag is set up.
     */
    private void startDrag(MotionEvent event) {
        setPressed(true);
        Drawable thumb = this.thumb;
        if (thumb != null) {
            invalidate(thumb.getBounds());
        }
        isDragging = true;
        notifyStartTrackingTouch();
        trackTouchEvent(event, false);
        requestParentNoIntercept();
    }

    /**
     * forAnimation marks a tap: it animates when mClickEnable is set, otherwise it commits at
     * once. A drag commits each step and snaps with the narrower drag range.
     */
    private void applyTouchProgress(boolean forAnimation, float progress) {
        if (forAnimation) {
            if (mClickEnable) {
                // Taps snap with the 10dp range of snapToTicks, so a tap near a tick lands on it.
                targetProgress = scaleData != null && scaleData.length > 0 ? snapToTicks(progress, true) : progress;
                // originPos is read before the running animation is cancelled, so the new run
                // starts from where the thumb was drawn. Cancelling for a new run commits nothing;
                // the new run commits when it ends.
                float originPos = getProgressInternal();
                if (smoothValueAnima != null && smoothValueAnima.isRunning()) {
                    // Only callbacks fired inside cancel() see the flag, because it is reset right
                    // after.
                    cancellingForRestart = true;
                    smoothValueAnima.cancel();
                    cancellingForRestart = false;
                }
                if (smoothValueAnima == null) {
                    // The listeners read the targetProgress field rather than a captured value, so
                    // a reused animator always commits the latest target.
                    smoothValueAnima = ValueAnimator.ofFloat(originPos, targetProgress);
                    smoothValueAnima.setInterpolator(smoothPathInter);
                    smoothValueAnima.setDuration(duration);
                    smoothValueAnima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float animatedValue = (float) animation.getAnimatedValue();
                            // Only moves the drawn progress; the listener hears nothing until the
                            // run ends and commitProgress is called.
                            updateProgressDisplay(Math.round(animatedValue), false);
                            // The toast text shows the final target while its position follows the
                            // animated value.
                            triggerToast(Math.round(targetProgress), Math.round(animatedValue));
                        }
                    });

                    smoothValueAnima.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // ValueAnimator.cancel() also delivers onAnimationEnd; when a new run
                            // replaces this one, both callbacks do nothing.
                            super.onAnimationCancel(animation);
                            if (cancellingForRestart) {
                                return;
                            }
                            //cancel后直接取最后设置值
                            commitProgress(Math.round(targetProgress), true, false, true);
                            notifyStopTrackingTouch();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (cancellingForRestart) {
                                return;
                            }
                            commitProgress(Math.round(targetProgress), true, false, true);
                            // The snap vibration fires only when a run ends normally, not when it
                            // is cancelled.
                            if (snappedToTick && isVibrateEnabled) {
                                vibrateOnSnap();
                            }
                            notifyStopTrackingTouch();
                        }
                    });
                } else {
                    // Reusing the animator keeps a single set of listeners.
                    smoothValueAnima.setFloatValues(originPos, targetProgress);
                }
                //点击事件，以targetProgress为真实值计算
                triggerToast(Math.round(targetProgress), Math.round(originPos));
                if (smoothValueAnima != null) {
                    smoothValueAnima.start();
                }
            } else {
                // Example: a tap at 47.6 with a tick at 50 and range 3 snaps to 50. callBackToApp
                // is false, so the listener hears only if the value changed.
                final int finalProgress = Math.round(scaleData != null && scaleData.length > 0 ? snapToTicks(progress, true) : progress);
                commitProgress(finalProgress, true, false, false);
                notifyStopTrackingTouch();
            }
        } else {
            if (scaleData != null && scaleData.length > 0) {
                progress = snapToTicks(progress, false);
            }
            // The value-change check stops repeated MOVE events on the same tick from vibrating
            // again.
            if (snappedToTick && progress != getProgressInternal() && isVibrateEnabled && vibrator != null) {
                vibrateOnSnap();
            }
            // Drag progress is a float from trackTouchEvent and is rounded only at commit.
            commitProgress(Math.round(progress), true, false, false);
        }
    }

    /**
     * Moves a toast that is already visible and restarts its hide timer; it does not replay the
     * show animation.
     */
    private void showToastAtPosition(int popupX, int progress, int popUpTargetValue) {
        setToastContent(popUpTargetValue >= 0 ? popUpTargetValue : progress);
        final int[] position = new int[2];
        measureToastContainer(position, popupX);
        if (toastContentValid) {
            if (isToastVisible()) {
                if (hasToastView()) {
                    showPopupView(getPopupViewPosition(position));
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The update is posted to run on the UI thread later; -1 for width and
                            // height keeps the window's current size.
                            toastPopupWindow.update(BaseVigourSeekbar.this, position[0], position[1], -1, -1);
                        }
                    });
                }
                // Removing first keeps a single pending hide, so the toast lasts
                // popupDisappearTime after the last update.
                mHandler.removeCallbacks(mDisappearRunnable);
                mHandler.postDelayed(mDisappearRunnable, popupDisappearTime);
            }
        } else {
            hideToast();
        }
    }

    /**
     * popUpTargetValue is the value the text shows and currentAbsValue places the toast; a
     * negative value for either falls back to the current progress.
     */
    protected void triggerToast(int popUpTargetValue, int currentAbsValue) {
        if (!mShowToast || (GearUtils.isOverSeas && !isOverSeas6())) {
            VLogUtils.d("BaseVigourSeekbar_vseekbar_6.1.0.3", " triggerToast is not ToastEnabled or is not isOverSeas6");
            return;
        }
        // 如果没有传入中心点值，取当前值做中心点
        if (currentAbsValue < 0) {
            currentAbsValue = getProgressInternal();
        }
        if (needMinSlidingValue) {
            currentAbsValue = Math.max(currentAbsValue, minSlidingValue);
        }
        //根据progress，计算出此时对应view的逻辑坐标
        int width = getWidth();
        int containerEndX = width - getPaddingLeft() - getPaddingRight();
        int diff = getMax() - getMinCompat();
        float progress = currentAbsValue - getMinCompat();
        float popupRate = progress / diff;
        float closeBarRate = (minSlidingValue - getMinCompat()) / (float) diff;
        //最小可滑动值对应的坐标
        float closeBarPos = getPaddingLeft() + closeBarRate * containerEndX;

        // While dragging, the last touch x is kept between the track edges, or between the
        // minSlidingValue position and the right edge; -10000 means no drag x has been recorded.
        if (isDragging && invalidStretchPos != -10000) {
            if (needMinSlidingValue) {
                if (invalidStretchPos <= closeBarPos) {
                    invalidStretchPos = closeBarPos;
                } else if (invalidStretchPos <= getPaddingLeft()) {
                    invalidStretchPos = getPaddingLeft();
                }
            } else {
                if (invalidStretchPos <= getPaddingLeft()) {
                    invalidStretchPos = getPaddingLeft();
                }
            }

            if (invalidStretchPos >= width - getPaddingRight()) {
                invalidStretchPos = width - getPaddingRight();
            }
        }

        int popupX = (int) (popupRate * containerEndX);
        // The first showing goes through the enter animation; later calls only move it.
        if (!isToastVisible()) {
            showToast(popupX, currentAbsValue, popUpTargetValue);
        } else {
            showToastAtPosition(popupX, currentAbsValue, popUpTargetValue);
        }
    }

    /**
     * Opens the toast with its enter animation. The hide timer is reposted even when the toast was
     * already visible or the view is detached.
     */
    protected void showToast(int popupX, int progress, int popUpTargetValue) {
        if (toastContainerView == null) {
            return;
        }
        setToastContent(popUpTargetValue >= 0 ? popUpTargetValue : progress);
        final int[] position = new int[2];
        measureToastContainer(position, popupX);
        if (toastContentValid) {
            if (isAttachedToWindow() && !isToastVisible()) {
                if (hasToastView()) {
                    showPopupViewAnimated(getPopupViewPosition(position));
                } else {
                    // The PopupWindow opens from a posted runnable, so it runs on the UI thread
                    // after the current work and checks that the window still exists.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            PopupWindow window = toastPopupWindow;
                            if (window == null) {
                                return;
                            }
                            window.showAsDropDown(BaseVigourSeekbar.this, position[0], position[1]);
                            if (toastContainerView != null) {
                                Animation showAnimation = AnimationUtils.loadAnimation(themeContext,
                                        R.anim.torviria_seekbar_popup_view_show_rom14_0);
                                toastContainerView.startAnimation(showAnimation);
                            }
                        }
                    });
                }
            }
            mHandler.removeCallbacks(mDisappearRunnable);
            mHandler.postDelayed(mDisappearRunnable, popupDisappearTime);
        } else {
            hideToast();
        }
    }

    /**
     * Example: a 40px text at getMax with 12px padding gives 64; with a 56px minimum the toast is
     * at least 64px wide, so it does not grow as the value gets longer.
     */
    protected void updateToastWidth() {
        if (toastTextView == null) {
            return;
        }

        int minWidth = VResUtils.getDimensionPixelSize(themeContext, R.dimen.torviria_abs_seekbar_new_style_toast_min_width);
        int paddingLeft = VResUtils.getDimensionPixelSize(themeContext, R.dimen.torviria_abs_seekbar_new_style_toast_padding_left);
        int w = (int) toastTextView.getPaint().measureText(getToastText(getMax())) + paddingLeft * 2;

        TextView popupView = toastTextView;
        if (popupView != null) {
            VViewUtils.setMinimumWidth(popupView, Math.max(minWidth, w));
        }
    }

    /**
     * Takes setMinValue away, then asks textFormatter first, toastTextProvider second, and
     * otherwise formats the number itself; in mode 2 the callbacks get display values.
     */
    protected String getToastText(int progress) {
        int absPos = progress - setMinValue;
        String content;
        if (textFormatter != null) {
            int index = calculateMode == 2 ? convertToDisplayProgress(absPos) : absPos;
            content = textFormatter.getText(index);
        } else if (toastTextProvider != null) {
            int index = calculateMode == 2 ? convertToDisplayProgress(absPos) : absPos;
            content = toastTextProvider.getText(index);
        } else {
            String text = "" + absPos;
            // Mode 2 fallback example: absPos 50, max 100 and realMin 10 give 50 / 100 * 90, shown
            // as "45".
            content = calculateMode == 2 ? "" + (int) ((float) absPos / getMax() * (getMax() - getRealMin())) : text;
        }
        return content;
    }

    /**
     * Without a toastTextView the flag stays false and the callers hide the toast instead of
     * showing an empty one.
     */
    protected void setToastContent(int progress) {
        toastContentValid = false;
        TextView popupView = toastTextView;
        if (popupView != null) {
            popupView.setText(getToastText(progress));
            toastContentValid = true;
        }
    }

    /**
     * Unlike dismissToast, this keeps any pending hide timer and skips the overseas check.
     */
    protected void hideToast() {
        if (hasToastView()) {
            animatePopupViewDismiss();
        } else {
            PopupWindow window = toastPopupWindow;
            if (window != null && window.isShowing()) {
                toastPopupWindow.dismiss();
            }
        }
    }

    /**
     * The pending timer is cancelled first so it cannot fire on a toast that is already gone or
     * shown again.
     */
    public void dismissToast() {
        if (GearUtils.isOverSeas && !isOverSeas6()) {
            VLogUtils.d("BaseVigourSeekbar_vseekbar_6.1.0.3", " dismissToast isOverSeas but is not isOverSeas6 return ");
            return;
        }
        if (mHandler != null && mDisappearRunnable != null) {
            mHandler.removeCallbacks(mDisappearRunnable);
        }
        if (hasToastView()) {
            animatePopupViewDismiss();
        } else {
            PopupWindow window = toastPopupWindow;
            if (window != null && window.isShowing()) {
                toastPopupWindow.dismiss();
            }
        }
    }

    /**
     * Plays the exit animation once: dismissingPopup blocks restarts until it ends, and a hidden
     * or missing view is left alone.
     */
    protected void animatePopupViewDismiss() {
        if (!mShowToast || !hasToastView()) {
            return;
        }
        if (toastContainerView == null || toastContainerView.getVisibility() != VISIBLE || dismissingPopup) {
            return;
        }
        dismissingPopup = true;
        Animation dismissAnimation = AnimationUtils.loadAnimation(themeContext, R.anim.torviria_seekbar_popup_view_dismiss_rom14_0);
        dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissingPopup = false;
                if (toastContainerView == null) {
                    return;
                }
                float x = toastContainerView.getTranslationX();
                float y = toastContainerView.getTranslationY();
                toastContainerView.setTranslationX(x);
                toastContainerView.setTranslationY(y);
                // INVISIBLE rather than GONE keeps the toast's layout space, so showing it again
                // needs no new layout pass.
                toastContainerView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        toastContainerView.startAnimation(dismissAnimation);
    }

    /**
     * Lets the thumb drawable schedule its own redraws and animations on this view.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == thumb || super.verifyDrawable(who);
    }

    /**
     * 绘制离散刻度点
     */
    private void drawTicks(Canvas canvas) {
        // Nothing is drawn until setTickProgress has given ticks and a tickMark exists.
        if (scaleData == null) return;
        if (tickMark == null) return;
        if (tickDirty) {
            tickDirty = false;
        }
        //非护眼模式
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        final int count = scaleData.length;

        if (count > 0) {
            int intrinsicWidth = tickMark.getIntrinsicWidth();
            int intrinsicHeight = tickMark.getIntrinsicHeight();
            // A negative intrinsic size, meaning the drawable has none, gives a half-size of 1.
            int halfW = intrinsicWidth >= 0 ? intrinsicWidth / 2 : 1;
            int halfH = intrinsicHeight >= 0 ? intrinsicHeight / 2 : 1;
            tickMark.setBounds(-halfW, -halfH, halfW, halfH);

            // Pixels per progress unit: a 360px track over 0..100 gives 3.6, so a tick at 20 sits
            // 72px from the start.
            final float dx = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) (getMax() - getMinCompat());
            int saveCount = canvas.save();
            // 刻度点在竖直方向居中绘制
            int radioHeight = (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f);
            // The origin is moved right by halfW, so a tick at min has its left edge at the
            // padding.
            canvas.translate(getPaddingLeft() + halfW, radioHeight);
            canvas.translate((scaleData[0] - getMinCompat()) * dx, 0);
            for (int i = 0; i < count; i++) {
                // The last tick at max moves left by its full width, so its right edge stays at
                // the track end.
                if (i == count - 1) {
                    //最后一个点如果等于最大值，往左移动一个点的长度
                    if (scaleData[i] == getMax()) {
                        canvas.translate(-intrinsicWidth, 0);
                    }
                    // On overseas builds the drawTick hook draws each tick; here the hook is
                    // empty, so nothing is drawn unless a subclass overrides it.
                    if (GearUtils.isOverSeas) {
                        drawTick(i, canvas);
                    } else {
                        tickMark.draw(canvas);
                    }
                } else {
                    if (GearUtils.isOverSeas) {
                        drawTick(i, canvas);
                    } else {
                        tickMark.draw(canvas);
                    }
                    // Each step translates by the gap to the next tick, so tick i always lands at
                    // (scaleData[i] - min) * dx from the first origin.
                    canvas.translate((scaleData[i + 1] - scaleData[i]) * dx, 0);
                }
            }
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * 小刻度点渲染，海外重写
     */
    protected void drawTick(int i, Canvas canvas) {
    }

    /**
     * The track is drawn first and the ticks over it, both below the thumb.
     */
    @Override
    protected void drawBelowThumb(Canvas canvas) {
        //进度条
        drawTrack(canvas);
        //离散点
        drawTicks(canvas);
    }

    @Override
    protected void drawAboveThumb(Canvas canvas) {
        //小滑块
        drawThumb(canvas);
    }

    /**
     * Without a thumb nothing is laid out, not even the track.
     */
    @Override
    protected void layoutThumbAndTrack(int width, int height) {
        if (thumb == null) return;
        super.layoutThumbAndTrack(width, height);
        Drawable d = getCurrentDrawableCompat();
        final Drawable thumb = this.thumb;
        // A nonzero currentThumbSize holds the animated thumb height set by
        // startThumbPressAnimation; zero falls back to the intrinsic height.
        int thumbIntrinsicHeight = currentThumbSize == 0 ? thumb.getIntrinsicHeight() : currentThumbSize;

        final int trackHeight = this.trackHeight;

        // 轨道与滑块都在竖直方向居中
        final int trackOffset = (getHeight() - trackHeight) / 2;

        final int thumbOffset = (getHeight() - thumbIntrinsicHeight) / 2;

        if (d != null) {
            // Example: width 400, padding 20 each, a stretch width of 10 and startStretchDistance
            // 6 give endX 370, startX -6 and trackEndX 364.
            int endX = (width - getPaddingRight() - getPaddingLeft()) + getStretchWidth();
            int startX = -startStretchDistance;
            int trackEndX = endX - startStretchDistance;
            // Only a LayerDrawable with two or more layers is changed: layer index 1 or 2 gets
            // bounds out to endX, while the whole drawable stops at trackEndX.
            if (GearUtils.isOverSeas) {
                if(d instanceof LayerDrawable){
                    LayerDrawable layerDrawable = (LayerDrawable)d;
                    int layerIndex = Math.min(layerDrawable.getNumberOfLayers() - 1, 2);
                    if(layerIndex>0){
                        Drawable drawable = layerDrawable.getDrawable(layerIndex);
                        if(drawable!=null){
                            drawable.setBounds(startX, trackOffset, endX, trackOffset + trackHeight);
                        }
                        layerDrawable.setDrawable(layerIndex,drawable);
                    }
                }
                stretchOffset = trackOffset;
            }
            d.setBounds(startX, trackOffset, trackEndX, trackHeight + trackOffset);
        }

        if (thumb != null) {
            // Only layout passes a real vertical offset here; the other callers pass
            // Integer.MIN_VALUE.
            onThumbChanged(width, thumb, getScale(), thumbOffset);
        }

    }

    /**
     * 目标值 转化为 rawProgress
     */
    public int toRawProgress(float value) {
        // Maps the display range realMin..max linearly onto the raw range minCompat..max; see the
        // setProgress example.
        int maxScale = getMax();
        int minScale = getRealMin();
        int minProgress = getMinCompat();
        return Math.round(minProgress + (maxScale - minProgress) * ((value - minScale) / (maxScale - minScale)));
    }

    /**
     * rawProgress 转化为显示值
     */
    public int convertToDisplayProgress(float rawProgress) {
        // Inverse of toRawProgress; the float rawProgress makes the division exact before
        // rounding.
        final int maxScale = getMax();
        final int minScale = getRealMin();
        final int scale = maxScale - minScale;
        final int minProgress = getMinCompat();
        final int progressScale = maxScale - minProgress;
        return Math.round(minScale + scale * ((rawProgress - minProgress) / progressScale));
    }

    /**
     * Goes through this class's setProgress, so in mode 2 the value is treated as a display value,
     * and always reports success.
     */
    @Override
    public boolean applyProgressChange(final int progress, boolean fromUser, boolean animate, boolean callBackToApp) {
        final int oldProgress = getProgressInternal();
        final int realProgress = progress + setMinValue;
        setProgress(realProgress, animate);

        onThumbChanged(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        notifyProgressChanged(realProgress - setMinValue, oldProgress, fromUser, callBackToApp);
        return true;
    }

    /**
     * force sends the callback even when the value did not change.
     */
    void notifyProgressChanged(int progress, int oldProgress, boolean fromUser, boolean force) {
        if (progress != oldProgress || force) {
            if (calculateMode == 2) {
                progress = convertToDisplayProgress(progress);
            }
            GearChangeListener listener = gearChangeListener;
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    void notifyStartTrackingTouch() {
        GearChangeListener listener = gearChangeListener;
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    void notifyStopTrackingTouch() {
        GearChangeListener listener = gearChangeListener;
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    /**
     * 根据progress值，仅仅计算更新UI
     *
     * @return 是否更新成功
     */
    protected boolean updateProgressDisplay(int progress, boolean animate) {
        // Only the display changes; no listener is called, so animation frames use this.
        setProgressRaw(progress, animate);
        onThumbChanged(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        return true;
    }

    /**
     * 修改提示框是否显示
     */
    @Override
    public void setPopupEnabled(boolean enableModify) {
        // Takes effect on the next triggerToast; a toast already showing stays up.
        mShowToast = enableModify;
    }

    /**
     * The old value is read before the write so the change check works. The listener gets the
     * display value minus setMinValue. Example: mode 0, old 40, new 40 and callBackToApp false
     * means no callback. Every path returns true.
     */
    public boolean commitProgress(int progress, boolean fromUser, boolean animate, boolean callBackToApp) {
        final int oldProgress = this.getProgressInternal();

        setProgressRaw(progress, animate);
        onThumbChanged(this.getWidth(), this.getThumb(), this.getScale(), Integer.MIN_VALUE);
        if (progress != oldProgress || callBackToApp) {
            if (calculateMode == 2) {
                progress = convertToDisplayProgress(progress);
            }
            GearChangeListener listener = gearChangeListener;
            if (listener != null) {
                listener.onProgressChanged(this, progress - setMinValue, fromUser);
            }
            VLogUtils.d("BaseVigourSeekbar_vseekbar_6.1.0.3 setProgressInternal mOnSeekBarChangeListener.onProgressChanged fromUser:" + fromUser);

            setAccessibilityUpdateTime(fromUser);
        }

        return true;
    }

    /**
     * Marks the thumb pressed even when useStateThumbStyle skips the animator, so the release
     * logic still runs.
     */
    protected void startThumbPressAnimation() {
        if ((!GearUtils.isOverSeas || isOverSeas6()) && isProgressInThumbCenter && !clipParentChildren && vigourStyle) {
            isPendingReset = true;
            if (!useStateThumbStyle) {
                if (mAnimator == null) {
                    mAnimator = ValueAnimator.ofFloat(0, 1);
                    mAnimator.setInterpolator(mPressInterpolator);
                    mAnimator.setDuration(mPressDuration);
                    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float currentPlayTime = (float) animation.getAnimatedValue();
                            // Example: minHeight 4 and animateProgressIfNeeded 12 at fraction 0.5
                            // give a track height of 8; a 20px thumb gives 20 + 0.5 * (12 - 20) =
                            // 16.
                            trackHeight = (int) (minHeight +
                                    (animateProgressIfNeeded - minHeight) * currentPlayTime);
                            //滑块高度跟随动画改变
                            int intrinsicHeight = thumb.getIntrinsicHeight();
                            currentThumbSize = (int) (intrinsicHeight + currentPlayTime * (animateProgressIfNeeded - intrinsicHeight));
                            // The layout is rebuilt each frame so the track and the thumb stay
                            // centred as they resize.
                            layoutThumbAndTrack(getWidth(), getHeight());
                        }
                    });
                }
                mAnimator.start();
            }
        }
    }

    /**
     * Turns the touch x into progress. Left of the track gives 0, right of it leaves the rate at
     * 1.0 without minOffset, and mirrored RTL swaps these ends.
     */
    protected void trackTouchEvent(MotionEvent event, boolean forAnimation) {
        VLogUtils.d("BaseVigourSeekbar_vseekbar_6.1.0.3 trackTouchEvent isOverSeas6():" + isOverSeas6() + " isClick:" + forAnimation + " clickAnimEnable:" + mClickEnable + " event:" + event.toString());
        final float eventX = event.getX();
        float eventY = event.getY();
        final int trackWidthOld = getWidth();
        final int trackWidthNew = trackWidthOld - getPaddingLeft() - getPaddingRight();
        float progressRate = 1.0f;
        float moveY = 0f;
        final boolean rtlForRtl = isLayoutRtl() && mirrorForRtl;
        if (rtlForRtl) {
            if (eventX > trackWidthOld - getPaddingLeft()) {
                progressRate = 0.0f;
            } else if (!(eventX < getPaddingLeft())) {
                // RTL example: width 400, padding 20 and x 100 give (360 - 100 + 20) / 360, about
                // 0.78.
                progressRate = (trackWidthNew - eventX + getPaddingLeft()) / trackWidthNew;
                progressRate += thumbWidth;
                moveY = minOffset;
            }
        } else {
            if (eventX < getPaddingLeft()) {
                progressRate = 0.0f;
            } else if (!(eventX > trackWidthOld - getPaddingRight())) {
                // Example: width 400, padding 20 and x 200 give 180 / 360 = 0.5, so progress 50 in
                // 0..100.
                progressRate = (eventX - getPaddingLeft()) / trackWidthNew;
                progressRate += thumbWidth;
                moveY = minOffset;
            }
        }
        float progress = moveY + (progressRate * (getMax() - getMinCompat()) + getMinCompat());
        // Touch progress never falls below minSlidingValue when that floor is active.
        if (needMinSlidingValue) {
            progress = Math.max(minSlidingValue, progress);
        }
        // Moves the background ripple to the finger.
        setBackgroundHotspotInternal(eventX, eventY);
        // Overseas builds without isOverSeas6 commit the raw value directly, with no snapping and
        // no tap animation.
        if (!isOverSeas6() && GearUtils.isOverSeas) {
            commitProgress(Math.round(progress), true, false, false);
        } else {
            applyTouchProgress(forAnimation, progress);
        }
    }

    /**
     * The horizontal padding changes with isProgressInThumbCenter before measuring. The height is
     * at least the thumb height, and at least thumbSize, so the thumb is never clipped.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getCurrentDrawableCompat();

        int dw = 0;
        int dh = 0;

        if (!isProgressInThumbCenter) {
            setPadding(0, this.getPaddingTop(), 0, this.getPaddingBottom());
        } else {
            setPadding(paddingLeftDimen, this.getPaddingTop(), paddingLeftDimen, this.getPaddingBottom());
        }

        int minThumbHeight = 0;
        // On overseas tablets only thumbSize sets the minimum height.
        if (GearUtils.isOverSeas && VDeviceUtils.isPad()) {
            minThumbHeight = thumbSize;
        } else {
            if (thumb != null) {
                minThumbHeight = thumb.getIntrinsicHeight();
            }
            if (minThumbHeight < thumbSize) {
                minThumbHeight = thumbSize;
            }
        }

        if (d != null) {
            // The drawable's intrinsic size is kept inside the compat min and max, then padding is
            // added and the result resolved against the specs.
            dw = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), d.getIntrinsicWidth()));
            dh = Math.max(minThumbHeight, Math.max(getMinHeightCompat(), Math.min(getMaxHeightCompat(), d.getIntrinsicHeight())));
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();


        setMeasuredDimension(ProgressBar.resolveSizeAndState(dw, widthMeasureSpec, 0),
                ProgressBar.resolveSizeAndState(dh, heightMeasureSpec, 0));
    }

    /**
     * Snaps progress to a tick within range, in progress units worth 10dp for a tap or 2dp for a
     * drag, and sets snappedToTick when it does.
     */
    protected float snapToTicks(float progress, boolean fromClick) {
        snappedToTick = false;
        if (scaleData == null) {
            return progress;
        }
        if (!mEnableScaleSnapping) {
            return progress;
        }
        int span = getWidth() - getPaddingEnd() - getPaddingStart();
        if (span > 0) {
            // 点击时吸附范围为10dp，滑动时为2dp
            range = Math.round((float) (getMax() - getMinCompat()) * VResUtils.dp2Px(fromClick ? 10 : 2) / span);
        } else {
            // 无法获取宽度，设置默认值，为总刻度的1/100
            range = Math.round((getMax() - getMinCompat()) / 100f);
        }
        // 范围不能小于1
        range = Math.max(1, range);
        if (fromClick) {
            int size = scaleData.length;
            // Every tick in range replaces the value in turn, so the last matching tick in array
            // order wins: ticks 0, 5 and 10 with range 8 take 6 to 10.
            for (int i = 0; i < size; i++) {
                if (Math.abs(progress - scaleData[i]) < range) {
                    progress = scaleData[i];
                    snappedToTick = true;
                }
            }
        } else {
            // 判断滑动方向
            boolean increase;
            float offset = invalidStretchPos;
            // increase is true when the touch x is smaller than the last one; the first call after
            // -10000 always gives false.
            if (offset < lastOffset) {
                increase = true;
            } else {
                increase = false;
            }
            lastOffset = offset;
            int size = scaleData.length;
            for (int i = 0; i < size; i++) {
                if (Math.abs(progress - scaleData[i]) < range) {
                    if (isLayoutRtl() && mirrorForRtl) {
                        if (increase) {
                            if (progress < scaleData[i]) {
                                snappedToTick = true;
                            }
                        } else {
                            if (progress > scaleData[i]) {
                                snappedToTick = true;
                            }
                        }
                    } else {
                        // In left-to-right layouts a tick is taken only when the value lies on the
                        // side the thumb comes from, so it catches the tick ahead; mirrored RTL
                        // swaps the sides.
                        if (increase) {
                            if (progress > scaleData[i]) {
                                snappedToTick = true;
                            }
                        } else {
                            if (progress < scaleData[i]) {
                                snappedToTick = true;
                            }
                        }
                    }
                    if (snappedToTick) {
                        progress = scaleData[i];
                    }
                }
            }
        }
        return progress;
    }

    /**
     * Moves by stepValue: left and minus step down, right, equals and plus step up, and RTL
     * reverses both directions.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isEnabled()) {
            return super.onKeyDown(keyCode, event);
        }
        int direction = stepValue;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MINUS:
                direction = -direction;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_EQUALS:
            case KeyEvent.KEYCODE_PLUS:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        if (isLayoutRtl()) {
            direction = -direction;
        }

        int targetValue = getProgressInternal() + direction;
        // commitProgress always returns true, so any handled key is consumed here.
        boolean setSuccess = setProgressInternal(targetValue, true, true);
        if (setSuccess) {
            onEmptyHook();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false when disabled or not seekable, so the parent gets the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isUserSeekable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!isTouchInBounds(event)) {
                    return false;
                }
                if (isTouchExplorationEnabled()) {
                    accessibilityDownTime = System.currentTimeMillis();
                }
                downTimestamp = System.currentTimeMillis();
                // Holds back toast hiding and accessibility events until UP or CANCEL clears it.
                enableStateChangeDelay = true;
                isTouchStarted = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                onTouchDown();
                downX = event.getX();
                downY = event.getY();
                // Example: padding 20, thumbPosition 90 and currentThumbSize 24 mean a press at x
                // 110 is on the thumb, since |110 - 20 - 90| = 0.
                int available = getWidth() - getPaddingLeft() - getPaddingRight();
                // 按下位置在滑块上时，执行按压动画并显示气泡
                if (isLayoutRtl() && mirrorForRtl) {
                    // The press counts as on the thumb when it lies within currentThumbSize px
                    // of thumbPosition, measured from the start edge. Under mirrored RTL it is
                    // measured from the right edge.
                    if (Math.abs(downX - getPaddingRight() - available + thumbPosition) <= currentThumbSize) {
                        startThumbPressAnimation();
                        triggerToast(-1, -1);
                    }
                } else if (Math.abs(downX - getPaddingLeft() - thumbPosition) <= currentThumbSize) {
                    startThumbPressAnimation();
                    triggerToast(-1, -1);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // -10000 marks that no drag x is recorded, which turns off the clamping in
                // triggerToast.
                invalidStretchPos = -10000f;
                enableStateChangeDelay = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (touchIgnored) {
                    touchIgnored = false;
                    return false;
                }
                // A drag takes its final position from the UP event before the stop callback.
                if (isDragging) {
                    trackTouchEvent(event, false);
                    isDragging = false;
                    notifyStopTrackingTouch();
                    setPressed(false);
                } else {
                    // isDragging is set only for the duration of this trackTouchEvent call, then
                    // cleared.
                    isDragging = true;
                    // A tap that first pressed the thumb commits without animation and reports
                    // stop here; any other tap animates and reports stop when its animation ends.
                    trackTouchEvent(event, !isPendingReset);
                    isDragging = false;
                    if (isPendingReset) {
                        notifyStopTrackingTouch();
                    }
                }
                // Read before startThumbReleaseAnimation clears the flag, so a thumb press closes
                // the toast at once while a plain tap leaves it to the timer.
                boolean pending = isPendingReset;
                startThumbReleaseAnimation();
                triggerToast(-1, -1);
                if (pending) {
                    dismissToast();
                }
                // A short touch under touch exploration is announced once at the end.
                if (moveDuration < 1500L && isTouchExplorationEnabled()) {
                    announceProgress(true);
                }
                moveDuration = 0L;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                getParent().requestDisallowInterceptTouchEvent(true);
                if (isDragging) {
                    // The x is kept for clamping in triggerToast and for the direction test in
                    // snapToTicks.
                    invalidStretchPos = event.getX();
                    trackTouchEvent(event, false);
                    triggerToast(-1, -1);
                    handleTouchMove(event);
                } else {
                    float x = event.getX();
                    float y = event.getY();
                    // 竖直方向移动超出范围时交给父布局处理
                    if ((Math.abs(y - downY) > touchSlop || y < 0.0f) && !isPendingReset) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        touchIgnored = true;
                        return false;
                    }
                    // Horizontal movement past touchSlop turns the press into a drag; later MOVE
                    // events go through the isDragging branch.
                    if (!touchIgnored && Math.abs(x - downX) > touchSlop) {
                        // The press animation is not restarted when the thumb was pressed on DOWN.
                        if (!isPendingReset) {
                            startThumbPressAnimation();
                        }
                        triggerToast(-1, -1);
                        startDrag(event);
                        setAccessibilityUpdateTime(true);
                        isMove = true;
                    }
                }
                // Under touch exploration, each move after 1.5 s sends a selection event; before
                // that it only measures the time since the press.
                if (isTouchExplorationEnabled()) {
                    if (moveDuration > 1500L) {
                        updateAccessibilityProgress();
                    } else {
                        moveDuration = System.currentTimeMillis() - accessibilityDownTime;
                    }
                }
                break;
            }
            // Unlike UP, the drag ends without a final position update.
            case MotionEvent.ACTION_CANCEL: {
                isMove = false;
                invalidStretchPos = -10000f;
                enableStateChangeDelay = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (touchIgnored) {
                    touchIgnored = false;
                    return false;
                }
                if (isDragging) {
                    isDragging = false;
                    notifyStopTrackingTouch();
                    setPressed(false);
                }
                boolean pending = isPendingReset;
                startThumbReleaseAnimation();
                triggerToast(-1, -1);
                if (pending) {
                    dismissToast();
                }
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A toast over a hidden bar would be left floating, so it is dismissed.
        if (visibility == GONE || visibility == INVISIBLE) {
            dismissToast();
        }
    }

    /**
     * 无障碍初始化
     */
    public void setupAccessibilityDelegate() {
        // Reports the view as a SeekBar, steps it by one twentieth of the range and throttles
        // events unless followSystemTalkback is set.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                // Any event type other than accessibility focus clears the flag, so it holds only
                // for the latest event.
                isAccessibilityFocused = event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED;
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                if (isEnabled()) {
                    info.setClassName(SeekBar.class.getName());
                    final int progress = getProgressInternal();
                    if (!followSystemTalkback && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // On API 30 and later the state is read as a percentage, as in
                        // announceProgress.
                        String speed = "" + (double) (progress - getMinCompat()) / (getMax() - getMinCompat()) * 100;
                        info.setStateDescription(speed);
                    }
                    // The shared builder is cleared so an earlier hint does not repeat.
                    stringBuilder.setLength(0);
                    if (!TextUtils.isEmpty(broadcastComponentName)) {
                        stringBuilder.append(broadcastComponentName).append(",");
                    }
                    stringBuilder.append(VResUtils.getString(themeContext, R.string.torviria_seekbar_string_slide_thumb_rom13_5));
                    info.setHintText(stringBuilder.toString());
                    if (progress > getMinCompat()) {
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    }
                    if (progress < getMax()) {
                        info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                    }
                    // These removals take off any scroll action already on info once progress
                    // reaches an end.
                    if (progress >= getMax()) {
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                    }
                    if (progress <= getMinCompat()) {
                        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                    }
                }
                // Set-progress is offered even while the view is disabled.
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS);

            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (super.performAccessibilityAction(host, action, args)) {
                    return true;
                }
                if (!isEnabled()) {
                    return false;
                }
                if (getProgressInternal() <= getMinCompat() && action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                    return false;
                }
                if (getProgressInternal() >= getMax() && action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
                    return false;
                }
                if (action != AccessibilityNodeInfo.ACTION_SCROLL_FORWARD
                        && action != AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                    return false;
                }
                if (!canAdjustProgress()) {
                    return false;
                }
                //步长为总范围的1/20
                int progress = Math.max(1, Math.round((getMax() - getMinCompat()) / 20.0f));
                if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                    progress = -progress;
                }
                int curValue = getProgressInternal() + progress;
                if (needMinSlidingValue) {
                    curValue = Math.max(minSlidingValue, getProgressInternal() + progress);
                }

                // With useAllCallbackForAccessibility set, one step looks like a full drag to the
                // listener.
                if (useAllCallbackForAccessibility) {
                    notifyStartTrackingTouch();
                }
                // The result is kept within min and max before the commit.
                if (curValue <= getMinCompat()) {
                    curValue = getMinCompat();
                }
                if (curValue >= getMax()) {
                    curValue = getMax();
                }
                if (commitProgress(curValue, true, true, false)) {
                    announceProgress(false);
                    if (useAllCallbackForAccessibility) {
                        notifyStopTrackingTouch();
                    }
                    onEmptyHook();
                    return true;
                }
                return false;
            }

            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                if (followSystemTalkback) {
                    super.sendAccessibilityEventUnchecked(host, event);
                    return;
                }
                long curTimeStamp = System.currentTimeMillis();
                long elapsed = curTimeStamp - accessibilityDuration;
                // Events marked with action Integer.MAX_VALUE skip all throttling.
                if (event.getAction() == Integer.MAX_VALUE) {
                    super.sendAccessibilityEventUnchecked(host, event);
                    return;
                }
                // 内容变化事件按时间间隔限频，触摸过程中不发送
                if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED || elapsed > updateValueWaitingTime) {
                    if (!enableStateChangeDelay) {
                        accessibilityDuration = curTimeStamp;
                        super.sendAccessibilityEventUnchecked(host, event);
                    }
                }
            }
        });
    }

    /**
     * 修改滑动条颜色
     */
    @Override
    public void setToastColor(int nightColor) {
        // Unless the bar follows a system colour that is active, nightColor tints the track.
        isDefaultColor = true;
        setThumbInfo = nightColor;
        boolean useSystem;
        int systemPrimaryColor;
        if (GearUtils.isOverSeas) {
            useSystem = VThemeIconUtils.isMyDynamicColorEnable(themeContext);
            systemPrimaryColor = VThemeIconUtils.getMyDynamicColorByType(themeContext, VThemeIconUtils.MY_PRIMARY, VThemeIconUtils.MY_INDEX_40);
        } else {
            useSystem = VThemeIconUtils.isSystemColorModeEnable();
            systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
        }
        // A system colour of -1 counts as none, so the tint still applies.
        if (followSystemColor && useSystem && systemPrimaryColor != -1) {
            return;
        }
        setTrackTint(nightColor, false);
    }

    @Override
    public void setToastTextColor(int nightFontColor) {
        // Only the text view changes; without one the call does nothing.
        TextView popupView = toastTextView;
        if (popupView != null) {
            popupView.setTextColor(nightFontColor);
        }
    }

    /**
     * Both tick drawables are squares of seekbar_gear_width, built only when a tickMark exists.
     */
    @Override
    public void setTickColors(int startColor, int endColor) {
        super.setTickColors(startColor, endColor);
        if (tickMark != null) {
            int size = getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width);
            mStartDrawable = GearUtils.createTickDrawable(size, size, startColor, false, 0.0f);
            mEndDrawable = GearUtils.createTickDrawable(size, size, endColor, false, 0.0f);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing window focus closes the toast so it does not stay over another window.
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            dismissToast();
        }
    }

    @Override
    public void setCalculateMode(int calculateMode) {
        VLogUtils.d("BaseVigourSeekbar_vseekbar_6.1.0.3 setCalculateMode mode:" + calculateMode);
        this.calculateMode = calculateMode;
    }


    @Override
    public void setFollowSystemTalkback(boolean followSystemTalkback) {
        VLogUtils.d("BaseVigourSeekbar_vseekbar_6.1.0.3", " setFollowSystemTalkback:" + followSystemTalkback);
        this.followSystemTalkback = followSystemTalkback;
    }

    @Override
    public synchronized void setMin(int min) {
        if (calculateMode == 0) {
            super.setMin(min);
        }
        if (GearUtils.isOverSeas) {
            int mMaximum = getMax() - getMinCompat();
            if (stepValue == 0 || mMaximum / stepValue > 20) {
                setKeyProgressIncrement(Math.max(1, Math.round(mMaximum / 20.0f)));
            }
        }
        realMin = min;
        // The sliding floor follows the new minimum when it is active.
        if (needMinSlidingValue) {
            minSlidingValue = min;
        }
    }

    /**
     * Does not force a callback, so the listener hears only real changes.
     */
    @Override
    public boolean setProgressInternal(int progress, boolean fromUser, boolean animate) {
        return commitProgress(progress, fromUser, animate, false);
    }

    @Override
    public void setMinSlidingValue(int minSlidingValue) {
        VLogUtils.d("BaseVigourSeekbar_vseekbar_6.1.0.3 setMinSlidingValue value:" + minSlidingValue);
        this.minSlidingValue = minSlidingValue;
    }

    @Override
    public void setNeedMinSlidingValue(boolean needMinSlidingValue) {
        VLogUtils.d("BaseVigourSeekbar_vseekbar_6.1.0.3 setNeedMinSlidingValue needMinSlidingValue:" + needMinSlidingValue);
        this.needMinSlidingValue = needMinSlidingValue;
    }

    @Override
    public void setTickProgress(int[] marks) {
        if (GearUtils.isOverSeas && !isOverSeas6()) {
            VLogUtils.d("BaseVigourSeekbar_vseekbar_6.1.0.3", " setTickProgress isOverSeas and not is OverSeas6 return");
            return;
        }
        if (calculateMode == 2) {
            if (marks != null && marks.length > 0) {
                scaleData = new int[marks.length];
                for (int i = 0; i < marks.length; i++) {
                    scaleData[i] = toRawProgress(marks[i]);
                }
            }
        } else {
            scaleData = marks;
        }
        tickDirty = true;
        if (marks != null && marks.length > 0 && vibrator == null) {
            // The vibrator is fetched once, the first time ticks are given.
            vibrator = getContext().getSystemService(Vibrator.class);
        }
        invalidate();
    }


    protected boolean isOverSeas6() {
        return GearUtils.isOverseasVos6(themeContext);
    }

    /** The toast's place in the layout that holds it: the place over this bar, moved by the bar's offset in it. */
    protected int[] getPopupViewPosition(int[] position) {
        // Example: position (90, -50), the bar at (30, 400) and the holder at (0, 100) in the
        // window give (120, 250).
        View holder = anchorView != null ? anchorView : toastFrameLayout;
        if (holder == null) {
            return position;
        }
        int[] self = new int[2];
        int[] parent = new int[2];
        getLocationInWindow(self);
        holder.getLocationInWindow(parent);
        return new int[]{position[0] + self[0] - parent[0], position[1] + self[1] - parent[1]};
    }

    /**
     * Subclasses can override this to place the in-layout toast in another way.
     */
    protected void showPopupView(int[] position) {
        updateToastPosition(position);
    }

    /**
     * A 10 ms pulse, only when a vibrator exists, vibration is enabled and the device has one.
     */
    protected void vibrateOnSnap() {
        if (vibrator != null && isVibrateEnabled && vibrator.hasVibrator()) {
            vibrator.vibrate(10);
        }
    }

    /** The press animation runs back: the thumb and the track return to their size at rest. */
    protected void startThumbReleaseAnimation() {
        // The flag is cleared first, so a second call does nothing, and only an animator that has
        // already run is reversed.
        boolean pressed = isPendingReset;
        isPendingReset = false;
        if (mAnimator != null && pressed) {
            mAnimator.reverse();
        }
    }

    /**
     * Called from MOVE after 1.5 s of exploration touch so the progress is read out while
     * dragging.
     */
    protected void updateAccessibilityProgress() {
        sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /** The step of a key or accessibility move. */
    public void setKeyProgressIncrement(int increment) {
        // Example: 0 or a negative value gives 1.
        stepValue = Math.max(1, increment);
    }

    /**
     * Hook called on each accepted ACTION_DOWN, before downX and downY are stored.
     */
    protected void onTouchDown() {
    }

    /**
     * Edges count as inside, so a press at x == getWidth is accepted.
     */
    protected boolean isTouchInBounds(MotionEvent event) {
        return event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight();
    }
}
