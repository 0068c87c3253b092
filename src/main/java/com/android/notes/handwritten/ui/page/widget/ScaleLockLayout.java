/*
 * A floating zoom control that shows the current scale percent, a lock toggle, and either a reset
 * or an overview button. It fades in through showWithAnimation and fades out three seconds after
 * the last scheduleHide. One Handler holds the pending hide, and showWithAnimation and
 * scheduleHide each clear it first, so at most one delayed hide is queued. Every button click goes
 * through shouldHandleClick, which both throttles clicks and restarts the hide timer. Reset and
 * overview clicks go to the OnResetListener, while the lock state is only stored here for callers
 * to read. HideAnimatorListener reads the package-private fields cancelHide, scalePercent and
 * unbounded.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.notes.handwritten.R;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DrawableUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.widget.NotesTextView;

public class ScaleLockLayout extends RelativeLayout {

    /**
     * Easing curve shared by the show and hide fades: a cubic Bezier with control points (0.25,
     * 0.1) and (0.25, 1).
     */
    public static final PathInterpolator INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);

    static final String TAG = "ScaleLockLayout";

    private LottieAnimationView lockView;
    private TextView lockPercentView;
    private NotesTextView resetView;
    private NotesTextView overviewView;
    private OnResetListener resetListener;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * Chooses the overview button and a 25% floor when true, or the reset button and a 100% floor
     * when false. It also tags every statistics event as "2" or "1".
     */
    boolean unbounded;
    private long lastClickTime = 0;
    private boolean locked = false;
    /**
     * Starts at -1 so the first setScalePercent(100) in initView is not skipped by the equality
     * check.
     */
    int scalePercent = -1;
    /**
     * Uses the looper of the constructing thread and only ever carries the delayed hide, so
     * removeCallbacksAndMessages(null) cancels exactly that.
     */
    private Handler handler = new Handler();
    /**
     * Set to true by showWithAnimation just before it cancels a running hide, and reset to false
     * when a hide starts.
     */
    boolean cancelHide = false;

    public ScaleLockLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleLockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private ColorStateList getColorStateList() {
        return getResources().getColorStateList(R.color.handwritten_scale_lock_icon_color, null);
    }

    private int getScaleMinWithPageType(){
        return isUnbounded() ? 25 : 100;
    }

    // Allows at most one click per second and restarts the auto-hide timer.
    private boolean shouldHandleClick() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a click at 1500 ms after one accepted at 1000 ms gives a gap of 500, below
        // 1000. That click is rejected and lastClickTime stays at 1000, so the next click is
        // accepted only at 2000 ms or later.
        boolean isOverInterval = currentTimeMillis - lastClickTime >= 1000;
        if(isOverInterval){
            lastClickTime = currentTimeMillis;
        }
        // Rejected clicks still restart the three-second hide timer.
        scheduleHide();
        return isOverInterval;
    }

    /**
     * Runs from the constructor, before setIsUnbounded can be called, so the first label is
     * computed with the bounded floor of 100.
     */
    private void initView(Context context) {
        ViewUtils2.applyViewStyle(this, 0);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.handwritten_scale_lock_layout, this);
        LinearLayout scaleLockLl = findViewById(R.id.scale_lock_ll);
        AccessibilityUtils.setupAccessibility(scaleLockLl);
        lockView = findViewById(R.id.iv_lock);
        lockPercentView = findViewById(R.id.tv_lock_percent);
        resetView = findViewById(R.id.tv_reset);
        overviewView = findViewById(R.id.tv_overview);
        setScalePercent(100);
        DrawableUtils.setTintedDrawable(lockView, getColorStateList(), locked ? R.drawable.handwritten_scale_lock_thumb : R.drawable.handwritten_scale_unlock_thumb);
        lockView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Swaps the finished Lottie animation for the static tinted thumb. By now
                // onLockClick has already flipped locked, so the thumb matches the new state.
                DrawableUtils.setTintedDrawable(lockView, getColorStateList(),
                        locked ? R.drawable.handwritten_scale_lock_thumb : R.drawable.handwritten_scale_unlock_thumb);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lockView.setOnClickListener(this::onLockClick);
        resetView.setOnClickListener(this::onResetClick);
        overviewView.setOnClickListener(this::onOverviewClick);
    }

    private void onLockClick(View view){
        if (shouldHandleClick()) {
            LogUtils2.debug(TAG, "Lock onClick");
            StatisticsUtils.reportEvent("040|83|46|10", true, "btn_name", "1", "paper_size", unbounded ? "2" : "1");

            // Picks the animation for the transition away from the current state. locked is
            // flipped only after playback starts.
            if(locked){
                lockView.setAnimation(R.raw.handwritten_scale_unlock);
                lockView.setContentDescription(getResources().getString(R.string.handwritten_scale_lock_description));
            } else {
                lockView.setAnimation(R.raw.handwritten_scale_lock);
                lockView.setContentDescription(getResources().getString(R.string.handwritten_scale_unlock_description));
            }
            lockView.setRepeatCount(0);
            lockView.playAnimation();
            setLocked(!locked);
        }
    }

    private void onResetClick(View view){
        // Without a listener the click does nothing, but it still counts toward throttling and
        // restarts the hide timer.
        if (shouldHandleClick() && resetListener != null) {
            LogUtils2.debug(TAG, "Reset onClick");
            StatisticsUtils.reportEvent("040|83|46|10", true, "btn_name", "2", "paper_size", unbounded ? "2" : "1");
            // The label is reset to 100 before the listener is notified.
            setScalePercent(100);
            resetListener.onReset();
        }
    }

    private void onOverviewClick(View view){
        if(shouldHandleClick() && resetListener != null) {
            LogUtils2.debug(TAG, "Overview onClick");
            StatisticsUtils.reportEvent("040|83|46|10", true, "btn_name", "3", "paper_size", unbounded ? "2" : "1");
            resetListener.onOverview();
        }
    }

    private void hideWithAnimation() {
        // Fades from the current alpha, so a partly visible layout covers only the remaining
        // distance, still over 250 ms.
        hideAnimator = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 0f);
        hideAnimator.setInterpolator(INTERPOLATOR);
        hideAnimator.setDuration(250);
        hideAnimator.addListener(new HideAnimatorListener(this));
        hideAnimator.start();
    }

    public int getLockPercent() {
        return scalePercent;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isUnbounded() {
        return unbounded;
    }

    /**
     * Reset and overview are mutually exclusive. The label is not refreshed here, so a new floor
     * takes effect only on the next setScalePercent with a different value.
     */
    public void setIsUnbounded(boolean isUnbounded) {
        this.unbounded = isUnbounded;
        if(resetView != null){
            resetView.setVisibility(isUnbounded ? View.GONE : View.VISIBLE);
        }
        if(this.overviewView != null){
            overviewView.setVisibility(isUnbounded ? View.VISIBLE : View.GONE);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOnResetClickListener(OnResetListener listener) {
        this.resetListener = listener;
    }

    @SuppressLint("DefaultLocale")
    public void setScalePercent(int percent) {
        if (percent == scalePercent) {
            return;
        }
        scalePercent = percent;
        int scaleMinWithPageType = getScaleMinWithPageType();
        // Example: on an unbounded page the floor is 25, so 20 displays "25%" and 150 displays
        // "150%". The accessibility text below always uses the raw value.
        String strScale = scalePercent <= scaleMinWithPageType ? String.format("%d%%", scaleMinWithPageType) : String.format("%d%%", percent);
        lockPercentView.setText(strScale);
        // Reset is disabled only when the value equals the floor exactly; a value below the floor
        // still enables it.
        boolean isResetEnable = percent != scaleMinWithPageType;
        resetView.setEnabled(isResetEnable);
        resetView.getClickAnimation().setDisabled(percent == scaleMinWithPageType);
        lockPercentView.setContentDescription(getResources().getString(R.string.handwritten_scale_description) +
                String.format("%d%%", scalePercent));
    }

    public void scheduleHide() {
        // Any pending hide is dropped first, so repeated calls leave only one three-second timer.
        handler.removeCallbacksAndMessages(null);
        LogUtils2.debug(TAG, "setViewGoneDelay alpha = " + getAlpha());
        // An already transparent layout gets no new timer.
        if (Float.compare(getAlpha(), 0f) == 0) {
            return;
        }
        handler.postDelayed(this::hideWithAnimation, 3000);
    }

    public void showWithAnimation() {
        handler.removeCallbacksAndMessages(null);
        boolean isShowAnimRunning = showAnimator != null && showAnimator.isRunning();
        boolean isAlphaVisible = Float.compare(getAlpha(), 1f) == 0;
        LogUtils2.debug(TAG, "setViewShow isShowAnimRunning = " + isShowAnimRunning + ";alpha = " + getAlpha());
        // When already opaque or fading in, this returns with the pending hide removed, so nothing
        // hides the layout until scheduleHide is called again.
        if (isShowAnimRunning || isAlphaVisible) {
            return;
        }

        // A running fade-out is cancelled with cancelHide set first, so its listener keeps the
        // layout visible. The fade-in then starts from whatever alpha the fade-out reached.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            LogUtils2.debug(TAG, "setViewShow mHideAnimatorAlpha cancel");
            cancelHide = true;
            hideAnimator.cancel();
        }
        setVisibility(View.VISIBLE);
        showAnimator = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 1f);
        showAnimator.setInterpolator(INTERPOLATOR);
        showAnimator.setDuration(250);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pinning alpha to exactly 1 on end or cancel keeps the opaque check in
                // showWithAnimation exact.
                setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimator.start();
    }

    /**
     * onReset is called after a reset click has already set the label to 100; onOverview is called
     * after an overview click.
     */
    public interface OnResetListener {
        void onReset();
        void onOverview();
    }
}
