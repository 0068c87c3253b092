/*
 * Stacks a list of views in a FrameLayout and swipes between them as a looping carousel by
 * changing translationX instead of scrolling. Dragging left slides the current view fully off
 * while the next one comes in at half speed from half a width; dragging right slides the previous
 * view in over the current one, which moves at half speed. On release a third of the width decides
 * between advancing, going back or returning, and one of two animators finishes the motion through
 * a listener that holds the views it moves. mCurrentItem indexes mViewArrayList and wraps at both
 * ends.
 */
package com.evmerel.widget.ui.scrolleffect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evmerel.widget.common.util.VivoLog;

import java.util.ArrayList;

/**
 * 可滚动的重叠View，适用于翻页时，View的切换效果。
 */
@RemoteViews.RemoteView
public class WidgetScrollChangeOverView extends FrameLayout {
    public static final String TAG = "WidgetScrollChangeOverView";
    public static final PathInterpolator PATH_INTERPOLATOR
            = new PathInterpolator(0.09f, 0.3f, 0.25f, 1f);
    /**
     * Both animators start with placeholder values; setFloatValues sets real ones before every
     * start.
     */
    public final ValueAnimator mScrollToRightValueAnimator;
    public final ValueAnimator mScrollToLeftValueAnimator;
    public final RightScrollLisenerAnimator mScrollToRightListener;
    public final LeftScrollLisenerAnimator mScrollToLeftListener;
    /**
     * Pages in order; setData adds them as children in reverse, so index 0 is added last and drawn
     * on top.
     */
    public final ArrayList<View> mViewArrayList = new ArrayList<>();
    /**
     * True once a move has actually translated views; release animations run only when it is set.
     */
    public boolean mMove;
    /**
     * Last x seen; it is not updated on ACTION_CANCEL, so a cancel uses the previous position.
     */
    public float mTouchX;
    public float mTouchDownX;
    public int mCurrentItem = 0;

    public WidgetScrollChangeOverView(@NonNull Context context) {
        this(context, null);
    }

    public WidgetScrollChangeOverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetScrollChangeOverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScrollToLeftValueAnimator = ValueAnimator.ofFloat(1f, 1f);
        mScrollToLeftValueAnimator.setDuration(300);
        mScrollToLeftListener = new LeftScrollLisenerAnimator();
        mScrollToLeftValueAnimator.setInterpolator(PATH_INTERPOLATOR);
        mScrollToLeftValueAnimator.addUpdateListener(mScrollToLeftListener);
        mScrollToLeftValueAnimator.addListener(mScrollToLeftListener);
        mScrollToRightValueAnimator = ValueAnimator.ofFloat(1f, 1f);
        mScrollToRightValueAnimator.setDuration(300);
        mScrollToRightListener = new RightScrollLisenerAnimator();
        mScrollToRightValueAnimator.setInterpolator(PATH_INTERPOLATOR);
        mScrollToRightValueAnimator.addUpdateListener(mScrollToRightListener);
        mScrollToRightValueAnimator.addListener(mScrollToRightListener);
    }

    public int getCount() {
        return mViewArrayList.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swiping needs at least two children; otherwise default handling applies.
        if (getChildCount() < 2) {
            return super.onTouchEvent(event);
        }
        // ValueAnimator.cancel also calls onAnimationEnd, so views jump to their resting
        // translations before the new drag.
        if (mScrollToLeftValueAnimator.isRunning() || mScrollToRightValueAnimator.isRunning()) {
            mScrollToLeftValueAnimator.cancel();
            mScrollToRightValueAnimator.cancel();
        }
        float width = getWidth();
        int preItem = 0;
        // Neighbour indexes wrap: with 4 items, item 0 has previous 3 and next 1, and item 3 has
        // next 0.
        if (mCurrentItem == 0) {
            preItem = getCount();
        } else {
            preItem = mCurrentItem;
        }
        preItem = preItem - 1;
        int nextItem = (mCurrentItem + 1) % getCount();

        VivoLog.d(TAG, "preItem " + preItem + " mCurrentItem " + mCurrentItem + " nextItem " + nextItem);
        View currentView = mViewArrayList.get(mCurrentItem);
        View preView = mViewArrayList.get(preItem);
        View nextView = mViewArrayList.get(nextItem);

        if (event.getAction() != MotionEvent.ACTION_CANCEL) {
            mTouchX = event.getX();
        }
        // Total horizontal drag since touch-down; negative means leftward.
        float x = mTouchX - mTouchDownX;
        VivoLog.d(TAG, "event.getAction() " + event.getAction() + "event.getX() " + event.getX() + "event.getY() " + event.getY()
                + "mTouchX " + mTouchX + "mTouchDownX " + mTouchDownX + "width " + width);
        if (mCurrentItem >= getCount()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = mTouchX;
                mMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Past a full width, views are pinned at their end positions and the event passed
                // to super is moved to exactly one width from the down point.
                if (x < -width || x > width) {
                    if (x < -width) {
                        if (nextView != null) {
                            currentView.setTranslationX(-width);
                            nextView.setTranslationX(0);
                            currentView.bringToFront();
                            mMove = true;
                        }
                        event.setLocation(mTouchDownX - getWidth(), 0);
                    } else {
                        if (preView != null) {
                            currentView.setTranslationX(width / 2);
                            preView.setTranslationX(0);
                            preView.bringToFront();
                            mMove = true;
                        }
                        event.setLocation(mTouchDownX + getWidth(), 0);
                    }
                } else {
                    // Width 1000, x -400: current goes to -400 and next to (600)/2 = 300, so the
                    // next view trails at half speed.
                    if (x < 0) {
                        if (nextView != null) {
                            currentView.setTranslationX(x);
                            nextView.setTranslationX((x + getWidth()) / 2);
                            currentView.bringToFront();
                            mMove = true;
                        }
                    }

                    // Width 1000, x 400: current goes to 200 and previous to -600, sliding in over
                    // it.
                    if (x > 0) {
                        if (preView != null) {
                            currentView.setTranslationX(x / 2);
                            preView.setTranslationX(x - getWidth());
                            preView.bringToFront();
                            mMove = true;
                        }
                    }
                }

                VivoLog.d(TAG, "ACTION_MOVE " + event.getAction() + "event.getX() " + event.getX()
                        + " x " + (event.getX() - mTouchDownX) + "mTouchX " + mTouchX + "mTouchDownX " + mTouchDownX + "width " + width);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMove) {
                    float translationX = currentView.getTranslationX();
                    float preTranslationX = 0;
                    if (preView != null) {
                        preTranslationX = preView.getTranslationX();
                    }
                    VivoLog.d(TAG, "dx " + x);
                    // Over a third to the right goes back: the previous view animates to 0 and
                    // mCurrentItem wraps down at once, before the animation ends; width 900 and x
                    // 350 qualify.
                    if (x > width / 3) {
                        if (preTranslationX != width) {
                            mScrollToRightValueAnimator.setFloatValues(preTranslationX, 0);
                            mScrollToRightListener.setViews(currentView, preView, false);
                            if (preView != null) {
                                preView.bringToFront();
                            }
                            mScrollToRightValueAnimator.start();
                        }
                        int nextIndex = 0;
                        if (mCurrentItem == 0) {
                            nextIndex = getCount();
                        } else {
                            nextIndex = mCurrentItem;
                        }
                        mCurrentItem = nextIndex - 1;
                    } else if (x >= 0 && x <= width / 3) {
                        mScrollToRightValueAnimator.setFloatValues(preTranslationX, -width);
                        mScrollToRightListener.setViews(currentView, preView, true);
                        mScrollToRightValueAnimator.start();
                    } else if (x <= -width / 3) {
                        if (translationX != -width) {
                            mScrollToLeftValueAnimator.setFloatValues(translationX, -width);
                            mScrollToLeftListener.setViews(currentView, nextView, false);
                            currentView.bringToFront();
                            mScrollToLeftValueAnimator.start();
                        }
                        mCurrentItem = (mCurrentItem + 1) % getCount();
                    } else if (x > -width / 3 && x < 0) {
                        mScrollToLeftValueAnimator.setFloatValues(translationX, 0);
                        mScrollToLeftListener.setViews(currentView, nextView, true);
                        mScrollToLeftValueAnimator.start();
                    }
                }
                mMove = false;
                // Release and cancel are consumed here and never reach super.
                return true;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Without super, children's requests are dropped, so neither this layout nor its ancestors
     * receive the flag from them.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 忽略子View的禁止拦截请求
    }

    /**
     * Replaces all children and resets to item 0; reverse insertion puts item 0 on top.
     */
    public void setData(ArrayList<View> viewList) {
        mViewArrayList.clear();
        removeAllViews();
        mViewArrayList.addAll(viewList);
        mCurrentItem = 0;
        VivoLog.d(TAG, "mViewArrayList.size() - 1 " + (mViewArrayList.size() - 1));
        for (int i = mViewArrayList.size() - 1; i >= 0; i--) {
            VivoLog.d(TAG, "add View " + i);
            addView(mViewArrayList.get(i));
        }
    }

    /**
     * Drives a rightward swipe: the animated value is the neighbour's translation and the current
     * view follows at (width + value) / 2, so width 1000 and value -400 put it at 300. At the end
     * it leaves either current at 0 with the neighbour at -width, or current at half a width with
     * the neighbour at 0.
     */
    private class RightScrollLisenerAnimator extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        View currentView;
        View neighborView;
        boolean keepCurrent;

        /**
         * Must be called before the animator starts, since both callbacks use these views.
         */
        public void setViews(View currentView, View neighborView, boolean keepCurrent) {
            this.currentView = currentView;
            this.neighborView = neighborView;
            this.keepCurrent = keepCurrent;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (keepCurrent) {
                currentView.setTranslationX(0);
                neighborView.setTranslationX(-getWidth());
            } else {
                currentView.setTranslationX(getWidth() / 2);
                neighborView.setTranslationX(0);
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            currentView.setTranslationX((getWidth() + value) / 2);
            neighborView.setTranslationX(value);
        }
    }

    /**
     * Drives a leftward swipe: the animated value is the current view's translation and the
     * neighbour follows at (value + width) / 2. At the end it leaves either current at 0 with the
     * neighbour at half a width, or current at -width with the neighbour at 0.
     */
    private class LeftScrollLisenerAnimator extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        View currentView;
        View neighborView;
        boolean keepCurrent;

        public void setViews(View currentView, View neighborView, boolean keepCurrent) {
            this.currentView = currentView;
            this.neighborView = neighborView;
            this.keepCurrent = keepCurrent;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (keepCurrent) {
                currentView.setTranslationX(0);
                neighborView.setTranslationX(getWidth() / 2);
            } else {
                currentView.setTranslationX(-getWidth());
                neighborView.setTranslationX(0);
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            currentView.setTranslationX(value);
            neighborView.setTranslationX((value + getWidth()) / 2);
        }

    }
}
