/*
 * An abstract ProgressBar whose library settings and hooks have empty bodies and whose getters and
 * queries return 0 or false. The one call with an effect is setProgressWithAnimation, which goes
 * to the platform's setProgress(int, boolean), and that one animates only when its flag is true.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Stand-in for the vendor seek bar library's base: a platform ProgressBar with the library's
 * seek bar settings, which do nothing until a seek bar style takes them up, and its layout and
 * effect hooks, empty here.
 */
public abstract class IUniqueSeekbar extends ProgressBar {

    public IUniqueSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnSeekBarChangeListener(GearChangeListener listener) {
    }

    public void setNeedRadius(boolean needRadius) {
    }

    public void setSeekBarTalkCallback(SeekBarTalkbackCallback callback) {
    }

    public void setTalkbackCallback(SeekBarTalkbackCallback callback) {
    }

    public void setUseAllCallbackForAccessibility(boolean useAllCallback) {
    }

    public void setTickLevel(int tickPosition, boolean visible) {
    }

    public int getTickCount() {
        return 0;
    }

    public void setTickCount(int tickCount) {
    }

    public int getCurrentTickLevel() {
        return 0;
    }

    public void setCurrentTickLevel(int currentTick) {
    }

    public void setTickContentDes(List list) {
    }

    public void setTickProgress(int[] marks) {
    }

    public void setFollowSystemTalkback(boolean followSystemTalkback) {
    }

    public void setToastListener(ToastTextProvider provider) {
    }

    public void setToastListener(VProgressSeekbarCompat.TextFormatter formatter) {
    }

    public void setToastListener(ToastStateListener listener) {
    }

    public void setToastListener(ToastListener listener) {
    }

    public void setToastListener(ToastChangeListener listener) {
    }

    public void setToastColor(int color) {
    }

    public void setToastTextColor(int color) {
    }

    public void setShowToast(boolean show) {
    }

    public void setPopupEnabled(boolean enabled) {
    }

    public void setCalculateMode(int calculateMode) {
    }

    public void setMinSlidingValue(int minSlidingValue) {
    }

    public void setNeedMinSlidingValue(boolean needMinSlidingValue) {
    }

    public void setAllowRefreshColorWhenAttach(boolean allow) {
    }

    public void setEnableHighlightProgress(boolean enable) {
    }

    public void setEnableStick(boolean enable) {
    }

    public void setProgressChangeImmediately(boolean immediately) {
    }

    public void setAnchorView(ViewGroup anchorView, boolean inAnchor) {
    }

    public void setAnimDistance(int distance) {
    }

    public void setColors(int trackColor, int progressColor, int secondaryColor) {
    }

    public void setSeekbarEnabledFlag(boolean enabled) {
    }

    public void setShadowEnabled(boolean enabled) {
    }

    public void setThumbDrawable(Drawable thumb, boolean animate) {
    }

    public void setThumbResourceAnimated(int resId, boolean animate) {
    }

    /** Moves to the progress, animated when asked; the plain bar just sets it. */
    public void setProgressWithAnimation(int progress, boolean animate) {
        setProgress(progress, animate);
    }

    public boolean applyProgressChange(int progress, boolean fromUser, boolean animate, boolean callBackToApp) {
        return false;
    }

    protected void layoutDrawables(int contentWidth, int contentHeight) {
    }

    protected void layoutThumbAndTrack(int width, int height) {
    }

    protected void applyDefaultMinHeight() {
    }

    protected void onThumbChanged(int currentState, Drawable from, float fromAlpha, int duration) {
    }

    public void onLayoutChanged(int currentState, int duration, int offset) {
    }

    public void onRangeChanged(int currentState, int duration, int offset) {
    }

    protected void resetEffectColors() {
    }

    protected boolean isEffectEnabled() {
        return false;
    }

    protected void onStretchHook() {
    }

    protected void initView() {
    }

    protected boolean supportsGearAdjust() {
        return false;
    }

    protected boolean isTalkbackCustomized() {
        return false;
    }
}
