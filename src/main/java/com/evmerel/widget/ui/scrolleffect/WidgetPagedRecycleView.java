/*
 * Pages a RecyclerView one view-width at a time by tracking its own scroll offsets, which are
 * summed from onScrolled. On touch release or fling it animates to a page boundary through one
 * ValueAnimator whose values become scrollBy deltas. Touch moves are clamped so a drag cannot pass
 * the page next to the one where the gesture started. Each scroll also updates an optional
 * indicator and, with the scale effect set, sizes the current and next item between 0.9 and 1.0.
 * Page changes go to the listener when the animator ends or is cancelled, when a target equals the
 * current offset, and after mostly vertical releases.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.widget.common.util.VivoLog;

/**
 * 可分页滚动的RecycleView容器。
 */
public class WidgetPagedRecycleView extends RecyclerView {

    public static final String TAG = "WidgetPagedRecycleView";
    public static final PathInterpolator PATH_INTERPOLATOR
            = new PathInterpolator(0.09f, 0.3f, 0.25f, 1f);
    /**
     * Smallest item scale; scaleItem adds up to 0.1 on top of it in proportion to the page
     * fraction.
     */
    public static final float CONST_SCALE = 0.9f;
    public int mOrientation = HORIZONTAL;
    public ValueAnimator mScrollToPositionAnimator;
    /**
     * Running horizontal offset built only from onScrolled deltas; it starts at 0 and is not reset
     * in this class, so it assumes the list starts unscrolled.
     */
    public int mScrollDistanceX = 0;
    public int mScrollDistanceY = 0;
    /**
     * Offset captured at ACTION_DOWN; scrollToNearestPosition compares it with the current offset
     * to tell the drag direction.
     */
    public int mScrollStartDistanceX;
    public float mLastTouchX;
    /**
     * Page at touch-down, moved forward by one if an interrupted animation was past half a page;
     * the move clamp is measured from it.
     */
    public int mStartPage;
    public OnPageChangeListener mOnPageChangeListener;
    public Indicator mIndicator;
    public float mTouchDownX;
    public float mTouchDownY;
    /**
     * Set to -1 on every ACTION_DOWN; with that value the slop range tested in ACTION_UP contains
     * no distance.
     */
    public int mTouchSlop;
    public ScrollEffect mScrollEffect;
    public boolean mLoopEnable;

    public WidgetPagedRecycleView(@NonNull Context context) {
        this(context, null);
    }

    public WidgetPagedRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetPagedRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLoopEnable = false;
        // Placeholder values; scrollToPosition sets real start and end offsets before each start.
        mScrollToPositionAnimator = ValueAnimator.ofInt(1, 1);
        mScrollToPositionAnimator.setDuration(300);
        ScrollAnimationListener scrollAnimationListener = new ScrollAnimationListener();
        mScrollToPositionAnimator.setInterpolator(PATH_INTERPOLATOR);
        mScrollToPositionAnimator.addUpdateListener(scrollAnimationListener);
        mScrollToPositionAnimator.addListener(scrollAnimationListener);
        addOnScrollListener(new ScrollPositionListener());
        // Replacing the fling listener means RecyclerView's own fling never runs, so flings can
        // only end through scrollToPosition.
        setOnFlingListener(new PageFlingListener());
    }

    /**
     * Scales the page at the offset and the page after it in opposite directions; with width 1000
     * and offset 2300, position is 2 and fraction 300, so item 3 gets 0.93 and item 2 gets 0.97.
     * Items with no bound holder are skipped.
     */
    private void scaleItem(int offset) {
        int width = getWidth();
        float fraction = offset % width;
        int position = offset / width;
        ViewHolder nextItemViewHolder = findViewHolderForAdapterPosition(position + 1);
        if (nextItemViewHolder != null) {
            View itemView = nextItemViewHolder.itemView;
            float scale = fraction * 0.1f / width + CONST_SCALE;
            itemView.setScaleX(scale);
            itemView.setScaleY(scale);
        }
        ViewHolder currentItemViewHolder = findViewHolderForAdapterPosition(position);
        if (currentItemViewHolder != null) {
            View itemView = currentItemViewHolder.itemView;
            float scale = ((width - fraction) * 0.1f / width) + CONST_SCALE;
            itemView.setScaleX(scale);
            itemView.setScaleY(scale);
        }
    }

    /**
     * A negative scrollDistanceX means the offset grew since touch-down, which is a left drag.
     * With width 900 (third 300) and offset 2250, position 2 and fraction 450: a left drag
     * advances to page 3, while a right drag stays on page 2 because 450 remaining is over 300.
     */
    private void scrollToNearestPosition() {
        float scrollDistanceX = (float) (mScrollStartDistanceX - mScrollDistanceX);
        int width = getWidth();
        int average = width / 3;
        int currentPosition = mScrollDistanceX / width;
        float fraction = mScrollDistanceX % width;
        VivoLog.d(TAG, "mScrollStartDistanceX " + mScrollStartDistanceX + "mScrollDistanceX "
                + mScrollDistanceX + "scrollDistanceX " + scrollDistanceX + " currentPosition " + currentPosition);
        boolean needChangePage;
        if (scrollDistanceX < 0) {
            // 左滑, 如果滑动距离超过三分之一，增加currentPosition
            needChangePage = fraction > average;
        } else {
            // 右滑, 如果滑动距离超过三分之二，增加currentPosition
            needChangePage = !((width - fraction) > average);
        }
        if (needChangePage) {
            currentPosition += 1;
        }
        scrollToPosition(currentPosition);
    }

    /**
     * Integer division gives the page whose start is at or before the offset; a zero size before
     * layout returns 0 so the division cannot fail.
     */
    public int getPageIndex() {
        if (getHeight() == 0 || getWidth() == 0) {
            return 0;
        }
        int pageIndex = (mOrientation == HORIZONTAL ? mScrollDistanceX / getWidth() :
                mScrollDistanceY / getHeight());
        VivoLog.d(TAG, "getPageIndex" + mScrollDistanceX);
        return pageIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getChildCount() == 0) {
            return super.onTouchEvent(e);
        }
        float x = e.getX();
        float y = e.getY();
        switch (e.getAction()) {
            // No break here, so a cancel runs the same release handling as ACTION_UP.
            case MotionEvent.ACTION_CANCEL:
                VivoLog.d(TAG, "onTouchEvent ACTION_CANCEL e.getSource()" + e.getSource());
            case MotionEvent.ACTION_UP:
                float scrollX = x - mTouchDownX;
                float scrollY = y - mTouchDownY;
                mTouchDownX = 0;
                mTouchDownY = 0;
                if (scrollX > -mTouchSlop && scrollX < mTouchSlop) {
                    return true;
                }
                // Mostly horizontal release: snap, then let super finish the gesture; super may
                // fling, which goes through PageFlingListener and can restart the animator toward
                // another page.
                if (Math.abs(scrollY) < Math.abs(scrollX)) {
                    scrollToNearestPosition();
                    VivoLog.d(TAG, "ACTION_UP mScrollDistanceX" + mScrollDistanceX + " mScrollDistanceY"
                            + mScrollDistanceY + " dx" + scrollX + " dy" + scrollY);
                    return super.onTouchEvent(e);
                }
                // Mostly vertical release is consumed without super, but a horizontal offset left
                // between pages is still snapped before the page is reported.
                if ((mScrollDistanceX != 0 || mScrollDistanceY != 0) && mScrollDistanceX % getWidth() != 0) {
                    scrollToNearestPosition();
                }
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageChange(getPageIndex());
                }
                return true;
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = x;
                mTouchDownY = y;
                VivoLog.d(TAG, "onTouchEvent ACTION_DOWN e.getSource()" + e.getSource());
                mTouchSlop = -1;
                mScrollStartDistanceX = mScrollDistanceX;
                mStartPage = getPageIndex();
                // Cancelling fires onAnimationCancel, which reports the page and stops scrolling,
                // before the start page is chosen.
                if (mScrollToPositionAnimator.isRunning()) {
                    mScrollToPositionAnimator.cancel();
                    if (mScrollDistanceX % getWidth() > getWidth() / 2) {
                        mStartPage += 1;
                    }
                }
                mLastTouchX = mTouchDownX;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastTouchX;
                // 向左滑动
                if (dx < 0) {
                    // 不超过相邻页的边界
                    int scrollWidth = getWidth() * (mStartPage + 1);
                    // Keeps a left drag from going past the next page boundary by rewriting the
                    // event x so super scrolls exactly to it. Width 1000, start page 1, so the
                    // boundary is 2000; at offset 1950 with dx -80, -50 > -80, so x becomes lastX
                    // - 50 and the list scrolls the last 50.
                    if (mScrollDistanceX - scrollWidth > dx || mScrollDistanceX == scrollWidth) {
                        e.setLocation(mLastTouchX + mScrollDistanceX - scrollWidth, 0);
                    }
                }
                // 向右滑动
                if (dx > 0) {
                    // 不超过相邻页的边界
                    int scrollWidth = getWidth() * (mStartPage - 1);
                    // Mirror of the left clamp, bounded at the start of the previous page.
                    if (mScrollDistanceX - scrollWidth < dx || mScrollDistanceX == scrollWidth) {
                        e.setLocation(mLastTouchX + mScrollDistanceX - scrollWidth, 0);
                    }
                }

                // Read after any setLocation, so the next delta is measured from the clamped
                // position.
                mLastTouchX = e.getX();
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * 滚动到页面
     *
     * @param position 目标页
     */
    @Override
    public void scrollToPosition(int position) {
        // The animator is null until init runs, and a call before that does nothing.
        if (mScrollToPositionAnimator == null) {
            return;
        }
        int start;
        if (mOrientation == VERTICAL) {
            start = mScrollDistanceY;
        } else {
            start = mScrollDistanceX;
        }
        // Target offset with no bound on item count; position 3 at width 1000 gives 3000.
        int end = position * (mOrientation == HORIZONTAL ? getWidth() : getHeight());
        if (start != end) {
            mScrollToPositionAnimator.setIntValues(start, end);
            mScrollToPositionAnimator.start();
        } else if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChange(getPageIndex());
        }
    }

    public void setIndicator(Indicator indicator) {
        this.mIndicator = indicator;
    }

    /**
     * 设置滑动缩放
     *
     * @param effect 滑动效果
     */
    public void setScrollEffect(ScrollEffect effect) {
        this.mScrollEffect = effect;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.mOnPageChangeListener = onPageChangeListener;
    }

    public enum ScrollEffect {
        SCROLL_EFFECT_NONE, SCROLL_EFFECT_SCALE
    }

    /**
     * onScrolled is the only place the tracked offsets change; the indicator gets the X offset and
     * width whatever the orientation.
     */
    private class ScrollPositionListener extends OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            mScrollDistanceX = mScrollDistanceX + dx;
            mScrollDistanceY = mScrollDistanceY + dy;

            if (mIndicator != null) {
                mIndicator.updateByScrollDistance(mScrollDistanceX, getWidth());
            }
            if (mScrollEffect == ScrollEffect.SCROLL_EFFECT_SCALE) {
                scaleItem(mScrollDistanceX);
            }
        }
    }

    private class ScrollAnimationListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Cancel also reports the page and halts any scroll RecyclerView still has in progress.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            if (mOnPageChangeListener != null) {
                int pageIndex = getPageIndex();
                VivoLog.d(TAG, "mOffsetX" + mScrollDistanceX + "pageIndex" + pageIndex
                        + "mRecyclerView.getChildCount()" + getChildCount());
                mOnPageChangeListener.onPageChange(pageIndex);
            }
            stopScroll();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mOnPageChangeListener != null) {
                int pageIndex = getPageIndex();
                VivoLog.d(TAG, "mOffsetX" + mScrollDistanceX + "pageIndex" + pageIndex
                        + "mRecyclerView.getChildCount()" + getChildCount());
                mOnPageChangeListener.onPageChange(pageIndex);
            }
            stopScroll();
        }

        /**
         * Turns the absolute animated offset into a delta against the tracked offset; scrollBy
         * fires onScrolled, which updates that offset, so each frame asks only for the remaining
         * distance.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int animatedValue = (int) animation.getAnimatedValue();
            if (mOrientation == HORIZONTAL) {
                int dx = animatedValue - mScrollDistanceX;
                scrollBy(dx , 0);
            } else {
                int dy = animatedValue - mScrollDistanceY;
                scrollBy(0, dy);
            }
        }
    }

    /**
     * Every nonzero fling is consumed; slow or vertical ones are consumed without scrolling. A
     * horizontal fling over 1200 px/s goes to pageIndex+1 when positive and to pageIndex when
     * negative: at offset 2300, width 1000, that is page 3 or page 2.
     */
    private class PageFlingListener extends RecyclerView.OnFlingListener {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            if (velocityX == 0 && velocityY == 0) {
                return false;
            }
            float threshold = 1200f;
            int pageIndex = getPageIndex();
            if (Math.abs(velocityX) > threshold) {
                int toPosition = velocityX > 0 ? pageIndex + 1 : pageIndex;
                scrollToPosition(toPosition);
            }
            return true;
        }
    }
}
