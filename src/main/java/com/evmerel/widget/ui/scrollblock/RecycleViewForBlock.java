/*
 * A paging RecyclerView that tracks its own scroll offsets by adding up the dx/dy of each
 * onScrolled call, and records those offsets whenever a finger goes down. On a fling, or when
 * scrolling settles to idle, it picks a target page from the press offset, the distance dragged
 * and the velocity. It then animates to that page's offset, which the layout manager supplies.
 * init must run before use: it installs the layout manager and the listeners and zeroes the
 * tracked offsets. Scroll progress goes to the ScrollMark, and changes of page index go to the
 * PageChangeListener.
 */
package com.evmerel.widget.ui.scrollblock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.RemoteViews;

import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.widget.ui.R;
import com.evmerel.widget.ui.scrollblock.layoutmanager.WidgetOverlapLayoutManager;

import callback.PageChangeListener;
import callback.ScrollMark;

/**
 * 内部的RecycleView，页面列表。
 */
@RemoteViews.RemoteView
public class RecycleViewForBlock extends RecyclerView implements PageChangeListener {
    public static final String TAG = "RecycleViewForBlock";

    /**
     * Not read anywhere in this class; init's config decides the style.
     */
    public int defaultStyle = 1;

    // scroll parameter
    public ScrollConfig config = new ScrollConfig();

    // scroll position
    public int scrollX = 0;
    /**
     * Both offsets grow only through onScrolled deltas, so they match the real scroll position
     * only when init zeroed them before any scrolling.
     */
    public int scrollY = 0;

    /**
     * A snapshot taken on ACTION_DOWN, used as the baseline for the starting page and for the
     * distance dragged in both the fling and the idle-snap logic.
     */
    public int pressScrollY = 0;
    public int pressScrollX = 0;

    // local data
    public PageChangeListener pageChangeListener;
    /**
     * Created in init with followHeight; the fling and snap code uses it without a null check, so
     * init must come first.
     */
    public WidgetOverlapLayoutManager layoutManager;
    public boolean snapEnabled = true;

    // interpolator for scroll animation
    public Interpolator scrollInterpolator = new PathInterpolator(0.09f, 0.3f, 0.25f, 1f);

    public boolean dragging = false;

    public static final int DEFAULT_OFFSET_PX = 200;

    public static final float FOLLOW_THRESHOLD_DP = 22;

    /**
     * Length of each snap animation in milliseconds.
     */
    public static final long SCROLL_ANIMATION_DURATION = 300;
    // 快滑的最低速度
    public static final float FLING_VELOCITY_THRESHOLD = 1200f;

    /**
     * One instance of each listener is shared for the view's lifetime; init attaches them.
     */
    public FlingListener flingListener = new FlingListener();
    public PageTouchListener touchListener = new PageTouchListener();
    public ScrollMark scrollMark;
    /**
     * Built lazily by animateScrollTo and then reused for every later snap.
     */
    public ValueAnimator scrollAnimator = null;
    /**
     * Stays 0 unless the style is SCROLL_STYLE_ONE; it shortens the scrollable range in
     * getScrollFraction and is handed to the layout manager.
     */
    public int followHeight = 0;

    public RecycleViewForBlock(Context context) {
        this(context, null);
    }

    public RecycleViewForBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecycleViewForBlock(Context context,
                               AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // return the page index at the moment the finger went down
    private int getStartPageIndex() {
        // An unmeasured view returns page 0, which also avoids dividing by zero.
        if (getHeight() == 0 || getWidth() == 0) {
            return 0;
        }
        if (config.isVertical()) {
            // Integer division rounds down: a press at scrollY 1250 with a height of 500 gives
            // page 2.
            return pressScrollY / getHeight();
        } else {
            return pressScrollX / getWidth();
        }
    }

    // return the current page index
    public int getPageIndex() {
        if (getHeight() == 0 || getWidth() == 0) {
            return 0;
        }
        if (config.isVertical()) {
            // Uses the live offset rather than the press snapshot, so the value changes as soon as
            // more than a full page has been scrolled.
            return scrollY / getHeight();
        } else {
            return scrollX / getWidth();
        }
    }

    // vertical scroll progress relative to the scrollable height
    private float getScrollFraction() {
        // Example: scrollY 300, height 800 and followHeight 200 give 300 / 600 = 0.5.
        return (float) scrollY / (getHeight() - followHeight);
    }

    private int getItemCount() {
        return getAdapter() != null ? getAdapter().getItemCount() : 0;
    }

    // 以动画滚动到指定位置
    private void animateScrollTo(int from, int to) {
        // The first call builds the animator and its listeners; later calls only reset the range,
        // so no listeners pile up.
        if (scrollAnimator == null) {
            scrollAnimator = ValueAnimator.ofInt(from, to);
            scrollAnimator.setDuration(SCROLL_ANIMATION_DURATION);
            scrollAnimator.setInterpolator(scrollInterpolator);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // scrollBy takes a relative amount, so the absolute animated value is turned
                    // into a delta from the tracked offset; onScrolled then adds that delta back,
                    // which keeps scrollX/scrollY in step frame by frame.
                    int animatedValue = (int) animation.getAnimatedValue();
                    if (config.isVertical()) {
                        int dy = animatedValue - scrollY;
                        RecycleViewForBlock.this.scrollBy(0, dy);
                    } else {
                        int dx = animatedValue - scrollX;
                        RecycleViewForBlock.this.scrollBy(dx, 0);
                    }
                }
            });
            scrollAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    // ValueAnimator.cancel also fires onAnimationEnd, so an interrupted snap
                    // reports the page it stopped on as well.
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageChange(getPageIndex());
                    }
                }
            });
        } else {
            // The running snap is stopped before the range is changed, so two animations never
            // drive scrollBy at once.
            scrollAnimator.cancel();
            scrollAnimator.setIntValues(from, to);
        }
        scrollAnimator.start();
    }

    // flying event我们自己处理（保证翻页）
    private class FlingListener extends RecyclerView.OnFlingListener {
        public FlingListener() {
        }

        /**
         * Returning true stops RecyclerView from running its own free fling, so a gesture moves at
         * most one page from where it started.
         */
        public boolean onFling(int velocityX, int velocityY) {
            if (velocityX == 0 && velocityY == 0) {
                // Zero velocity on both axes is left to RecyclerView's default handling.
                return false;
            }

            int offset = 0;
            int currentPage = getStartPageIndex();
            int nextPage = currentPage;
            int from = 0;

            if (config.isVertical()) {

                // A negative velocity means the previous page and a positive one the next. Either
                // moves only when the speed beats the threshold or the drag exceeds a third of the
                // view: with a height of 900, a slow 350 px drag passes the 300 px mark and still
                // turns the page.
                int distance = Math.abs(scrollY - pressScrollY);
                from = scrollY;

                if (velocityY < 0) {// handly top fling（向上滚动）
                    if (Math.abs(velocityY) > FLING_VELOCITY_THRESHOLD ||
                            distance > getHeight() / 3) { // mean drag distance 1/3
                        nextPage--;
                    }
                } else if (velocityY > 0) { // handly bottom fling(向下滚动)
                    if (Math.abs(velocityY) > FLING_VELOCITY_THRESHOLD ||
                            distance > getHeight() / 3) {// mean drag distance 1/3
                        nextPage++;
                    }
                }
                offset = layoutManager.getVerticalPageOffset(nextPage);
            } else {
                int distance = Math.abs(scrollX - pressScrollX);
                from = scrollX;
                if (velocityX < 0) {// handly left fling
                    if (Math.abs(velocityX) > FLING_VELOCITY_THRESHOLD ||
                            distance > getWidth() / 3) {
                        nextPage--;
                    }
                } else if (velocityX > 0) { // handly right fling
                    if (Math.abs(velocityX) > FLING_VELOCITY_THRESHOLD ||
                            distance > getWidth() / 3) {// mean drag distance 1/3
                        nextPage++;
                    }
                }
                offset = layoutManager.getHorizontalPageOffset(nextPage);
            }

            // Clamps the target at 0, so a fling back from page 0 animates to the top instead of a
            // negative offset.
            if (offset < 0) offset = 0;
            animateScrollTo(from, offset);
            return true;
        }
    }

    private class PageTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A new touch stops any running snap so the finger takes over from the current
            // position; returning false still lets RecyclerView handle the event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressScrollY = RecycleViewForBlock.this.scrollY;
                pressScrollX = RecycleViewForBlock.this.scrollX;

                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                }
            }
            return false;
        }
    }

    private class PageScrollListener extends RecyclerView.OnScrollListener {
        public int lastPage = 0;
        /**
         * When false, nothing happens on idle, so the view may rest between pages.
         */
        public boolean snapOnIdleEnabled = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!snapOnIdleEnabled) return;
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                boolean maxThreshold = false;
                // 松开手的时候的滑动值大于一个Threshold
                if (config.isVertical()) {
                    // Vertically, any movement away from the press offset snaps; horizontally the
                    // drag must exceed half the width, e.g. more than 540 px on a 1080 px view.
                    maxThreshold = Math.abs(scrollY - pressScrollY) > 0;
                } else {
                    maxThreshold = Math.abs(scrollX - pressScrollX) > recyclerView.getWidth() / 2;
                }
                if (maxThreshold) {
                    snapToPage();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {

            RecycleViewForBlock.this.scrollX += dx;
            RecycleViewForBlock.this.scrollY += dy;

            if (scrollMark != null) {
                scrollMark.onScrollProgress(getScrollFraction());
            }

            // lastPage starts at 0, so the first report comes when the view first crosses into
            // another whole page.
            if (lastPage != getPageIndex()) {
                lastPage = getPageIndex();
                pageChangeListener.onPageChange(lastPage);
            }
        }
    }

    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void init(ScrollConfig scrollConfig) {
        // The config is set first because followHeight and the layout manager below depend on its
        // style.
        config = scrollConfig;

        this.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 获取设置的高度
        if (config.getScrollStyle() == ScrollConfig.SCROLL_STYLE_ONE) {
            followHeight = getResources().getDimensionPixelSize(R.dimen.scroll_block_follow_height);
        }

        layoutManager = new WidgetOverlapLayoutManager(followHeight);
        setLayoutManager(layoutManager);
        setVerticalScrollBarEnabled(false);
        // The view listens to itself by default, and its onPageChange does nothing, so page
        // changes have a target until a caller sets its own listener.
        setOnPageChangeListener(this);
        addOnScrollListener(new PageScrollListener());
        setOnTouchListener(touchListener);
        setOnFlingListener(flingListener);

        // Zeroed after the listeners are attached, because the tracked offsets are only valid when
        // counted from a known start.
        scrollX = 0;
        scrollY = 0;
        pressScrollX = 0;
        pressScrollY = 0;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    // 对齐到指定的页面
    private void snapToPage() {
        if (config.isVertical()) {
            // Vertical snapping lets the layout manager pick the aligned offset for the current
            // scrollY.
            int offset = layoutManager.getSnapOffset(scrollY);
            animateScrollTo(scrollY, offset);
        } else {
            // Rounds to the nearest page: scrollX 1300 on a 1000 px width gives 1.3, so page 1.
            int page = Math.round((float) scrollX / getWidth());
            animateScrollTo(scrollX, layoutManager.getHorizontalPageOffset(page));
        }
    }

    @Override
    public void onPageChange(int newPos) {

    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
    }

    public void setScrollMark(ScrollMark scrollMarkListener) {
        scrollMark = scrollMarkListener;
    }
}
