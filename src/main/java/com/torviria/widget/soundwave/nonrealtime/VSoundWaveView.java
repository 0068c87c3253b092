/*
 * Wraps a BarAnchorHelper in an Android view that can also be driven through RemoteViews. The
 * constructor attaches and initializes the helper before any other call. Every public setter,
 * getter and animation control passes straight to the helper. The view's own work is sizing in
 * onMeasure, throttling realtime FFT input, and re-applying mode and system colors when
 * configuration or visibility changes. Drawing and resizing hand the current width and height to
 * the helper, and detaching releases it.
 */
package com.torviria.widget.soundwave.nonrealtime;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;

import soundwave.BarAnchorHelper;

@RemoteViews.RemoteView
public class VSoundWaveView extends View {

	//实时最高帧率刷新设计
	private static final float REALTIME_FRAME_RATE = 60.f;
	protected boolean mShouldAutoRefreshModeColor;
    private long mRealTime;
    /**
     * Owns all wave state, colors and animation; this view only forwards to it.
     */
    private final BarAnchorHelper mVSoundWaveHelper = new BarAnchorHelper();

    private static final String TAG = "VSoundWaveView";

	public VSoundWaveView(Context context) {
        this(context, null);
    }

    public VSoundWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSoundWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VSoundWaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The helper is attached before init so that init can act on a view it already knows.
        mVSoundWaveHelper.attachTo(this);
        mVSoundWaveHelper.init(context, attrs, defStyleAttr, defStyleRes);
        VReflectionUtils.setNightMode(this, 0);
    }

    private void updateSystemColor() {
        mVSoundWaveHelper.updateSystemColor();
    }

    /**
     * Each of these getters returns the helper's current value unchanged.
     */
    public int getRealtimeState() {
        return mVSoundWaveHelper.getRealtimeState();
    }

    public int getSimulationAnimStatus() {
        return mVSoundWaveHelper.getSimulationAnimStatus();
    }

    public int[] getSimulationHeightsArray() {
        return mVSoundWaveHelper.getSimulationHeightsArray();
    }

    public int getSoundWaveColor() {
        return mVSoundWaveHelper.getSoundWaveColor();
    }

    /**
     * Mode color is refreshed first, if enabled, then system color if the helper follows it;
     * onVisibilityChanged repeats the same two steps.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "onConfigurationChanged mShouldAutoRefreshModeColor:" + mShouldAutoRefreshModeColor);
        }
        if (mShouldAutoRefreshModeColor) {
            mVSoundWaveHelper.updateModeColor();
        }
        if (mVSoundWaveHelper.isFollowSystemColor()) {
            updateSystemColor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mVSoundWaveHelper.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Passes the live view size, so the wave always fills the bounds measured in onMeasure.
        mVSoundWaveHelper.drawSoundWave(canvas, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minSize = mVSoundWaveHelper.getMinHeight();
        int wrapWidth = (int) Math.ceil(mVSoundWaveHelper.getBarWidth() * mVSoundWaveHelper.getBarCount()
                + mVSoundWaveHelper.getBarGap() * (mVSoundWaveHelper.getBarCount() - 1));
        //期望大小
        int mWidth = wrapWidth;
        int mHeight = minSize;
        //测量模式和测量大小
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        //最终测量大小
        int measureWidth = widthSpecSize;
        int measureHeight = heightSpecSize;
        // The wrap_content check reads the layout params, not the spec mode, so this needs layout
        // params to be set. Any other width takes the spec size as given.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) { //宽度wrap_content
            // The parent's limit caps the desired width, except under UNSPECIFIED, where no limit
            // applies and the full desired width is used.
            measureWidth = Math.min(mWidth, widthSpecSize);
            if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
                measureWidth = mWidth;
            }
        }
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) { //高度wrap_content
            // For wrap_content height the spec size is ignored, and the larger of the helper
            // minimum and the view's suggested minimum is used.
            measureHeight = Math.max(mHeight, getSuggestedMinimumHeight());
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.e(TAG, "onSizeChanged:" + mVSoundWaveHelper.getDebugInfo() + "====" + w + "===" + h);
        }
        // Keeps the helper's geometry in step with the view's new size before the next draw.
        mVSoundWaveHelper.onSizeChanged(w, h);
    }

    @Override

    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "onVisibilityChanged mShouldAutoRefreshModeColor:" + mShouldAutoRefreshModeColor
                    + mVSoundWaveHelper.getDebugInfo() + "===" + mVSoundWaveHelper.getSimulationAnimStatus() +"===" + visibility);
        }
        if (mShouldAutoRefreshModeColor) {
            mVSoundWaveHelper.updateModeColor();
        }
        if (mVSoundWaveHelper.isFollowSystemColor()) {
            updateSystemColor();
        }
    }

    public void pauseSoundWaveAnim() {
        mVSoundWaveHelper.pauseSoundWaveAnim();
    }

    public void setIsFollowSystemColor(boolean isFollowSystemColor) {
        mVSoundWaveHelper.setFollowSystemColor(isFollowSystemColor);
    }

    public void setRealtimeMaxHeightPx(float realtimeMaxHeightPx) {
        mVSoundWaveHelper.setRealtimeMaxHeightPx(realtimeMaxHeightPx);
    }

    public void setRealtimeStateIdle() {
        mVSoundWaveHelper.setRealtimeStateIdle();
    }

    /**
     * Only a positive value turns auto-refresh on; zero and negatives turn it off. The int form
     * lets a single-argument call set it.
     */
    public void setShouldAutoRefreshModeColor(int shouldAutoRefreshModeColor) {
        this.mShouldAutoRefreshModeColor = shouldAutoRefreshModeColor > 0;
    }

    public void setSimpleMaxHeightDp(float dpVal) {
        mVSoundWaveHelper.setSimpleMaxHeightDp(dpVal);
    }

    public void setSimpleMaxHeightPx(float realSimpleMaxHeightPx) {
        mVSoundWaveHelper.setSimpleMaxHeightPx(realSimpleMaxHeightPx);
    }

    /**
     * A null or empty array is ignored, so the previous heights stay in effect.
     */
    public void setSimulationHeightsArray(int[] heightsArray) {
        if (heightsArray != null && heightsArray.length >= 1) {
            mVSoundWaveHelper.setSimulationHeightsArray(heightsArray);
        }
    }

    public void setSoundWaveColor(int color) {
        mVSoundWaveHelper.setSoundWaveColor(color);
    }

    public void setSoundWaveColorResId(int colorResId) {
        mVSoundWaveHelper.setSoundWaveColorResId(colorResId);
    }

    public void setSoundWaveNumber(int soundWaveNumber) {
        mVSoundWaveHelper.setSoundWaveNumber(soundWaveNumber);
    }

    public void setSoundWaveSize(int barWidthDp) {
        mVSoundWaveHelper.setSoundWaveSize(barWidthDp);
    }

    public void setSoundWaveType(int type) {
        mVSoundWaveHelper.setSoundWaveType(type);
    }

    public void startSoundWaveAnim() {
        mVSoundWaveHelper.startSoundWaveAnim();
    }

    /**
     * Drops any frame that comes within 1000/60 ≈ 16.7 ms of the last accepted one, capping
     * updates at about 60 per second. mRealTime starts at 0, so the first call always passes. The
     * clock is wall time, so a backward clock change can block updates until the gap is covered
     * again.
     */
    public void updateRealtimeFFT(float[] offset) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mRealTime < 1000 / REALTIME_FRAME_RATE) {
            return;
        }
        mRealTime = currentTime;
        if (mVSoundWaveHelper != null) {
            mVSoundWaveHelper.updateRealtimeFFT(offset);
        }
    }

    public void startWaiting() {
		mVSoundWaveHelper.startWaitingAnim();
	}

	/**
	 * RemoteViews invokes methods that take one argument, so these overloads accept a colorId,
	 * ignore it and call the no-argument versions.
	 */
	@RemotableViewMethod
	public void startSoundWaveAnim(int colorId){
		startSoundWaveAnim();
	}

	@RemotableViewMethod
	public void startWaiting(int colorId){
		startWaiting();
	}

	@RemotableViewMethod
	public void stopSoundWaveAnim(int colorId){
		stopSoundWaveAnim();
	}

	public void stopSoundWaveAnim() {
		mVSoundWaveHelper.stopSoundWaveAnim();
	}
}
