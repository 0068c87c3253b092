/*
 * A horizontal row of equal-size items, filled from a PagerAdapter and laid out by hand, in which
 * each item has a fixed scroll offset that the row settles on. Only the items from two before to
 * two after the current one are instantiated. Touches pass through dispatchTouchEvent for pointer
 * bookkeeping, then onInterceptTouchEvent, which takes the gesture once it passes touch slop, then
 * onTouchEvent, which drags, and on release flings or snaps to an item offset. Animated scrolls
 * run on DualAxisScroller, which computeScroll polls each frame. onScrollChanged maps the new
 * scrollX back to an item index, slides the window of children through the adapter's destroyItem
 * and instantiateItem, and updates currentItem. A data change fades the view out, rebuilds every
 * child and fades it back in, and in RTL every scroll value is negated.
 */
package com.android.notes.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.android.notes.R;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.common.DualAxisScroller;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class CenterItemViewPager extends RelativeLayout {

    /**
     * Index of the item treated as current. onScrollChanged keeps it in step with scrollX, and
     * fillItems and onLayout use it as the centre of the window of children.
     */
    private int currentItem = 0;
    private PagerAdapter adapter;
    private Context context;
    private int itemWidth;
    /**
     * Starts at -1, so the fallback branch of initParams, which needs both sizes positive, is not
     * skipped on its first run.
     */
    private int itemHeight = -1;
    private int halfItemWidth;
    private int itemMargin;
    private int paddingStartEnd;
    private int screenWidth;
    private int startOffset; // start中心线在第一个item右侧所占用 0 之间的宽度。
    private int endOffset;  //end中心线在倒数后一个item左侧到倒数第一个item 占用的宽度。
    private boolean isRtl;
    private DualAxisScroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Time of the last smoothScrollByX call. A call made within ANIMATED_SCROLL_GAP ms of it jumps
     * instead of animating.
     */
    private long lastAnimatedScrollTime;
    /**
     * True from the start of the fade-out until the end of the fade-in. While it is set,
     * onTouchEvent ignores touches and further data changes do not restart the fade.
     */
    private boolean isAnimating = false;
    private int touchSlop;
    private boolean isDragging = false;
    private boolean hasPendingScroll = false;
    private float lastTouchX;
    /**
     * Scroll offset of the current item, captured on ACTION_DOWN. ACTION_CANCEL springs back to
     * it.
     */
    private int currentPosScrollX;
    /**
     * A negative value means no pointer is active, and dispatchTouchEvent then adopts the
     * highest-index pointer of the next event.
     */
    private int activePointerId;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Item from which fling measures its distance. It is set to currentItem on ACTION_DOWN and
     * re-derived from scrollX when a secondary pointer lifts.
     */
    private int targetItem = 0;
    private int scrollPosition = 0;

    /**
     * Adapter positions of the Integer-tagged children, kept in ascending order so that addView
     * can insert each child at the index matching its position.
     */
    private LinkedList<PageSlot> pageSlots = new LinkedList<>();

    private ValueAnimator fadeOutAnimator;
    private ValueAnimator fadeInAnimator;
    private OnPageSelectedListener pageSelectedListener;
    /**
     * Last recorded x for each pointer id. ACTION_MOVE measures its drag delta from these values.
     */
    private Map<Integer, Float> pointerXs = new HashMap<Integer, Float>();

    /**
     * Starts the fade-out unless a fade is already running, so notifications that arrive mid-fade
     * are dropped rather than queued.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            NoteLog.debug(TAG, "<onChanged>");
            if (!isAnimating) {
                fadeOutAnimator.start();
            }
        }
    };

    /**
     * Quintic ease-out, f(t) = (t-1)^5 + 1. For example t = 0.5 gives 1 - 0.03125 = 0.96875, so
     * almost all of the distance is covered in the first half.
     */
    private Interpolator interpolator = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            input -= 1.0f;
            return input * input * input * input * input + 1f;
        }
    };

    public CenterItemViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CenterItemViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        scroller = new DualAxisScroller(getContext(), interpolator);
        // Sets the scroller friction to 1.5 times the platform default.
        scroller.setFriction(ViewConfiguration.getScrollFriction() * 1.5f);
        initAnimators();
    }

    /**
     * Chains two animators. The 50 ms fade-out (alpha 1 to 0) destroys every child at its end and
     * starts the 150 ms fade-in (alpha 0 to 1). The fade-in refills the children at its start and
     * clears isAnimating at its end, so the rebuild happens while the view is invisible.
     */
    private void initAnimators() {
        fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CenterItemViewPager.this.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                destroyAllItems();
                fadeInAnimator.start();
            }
        });
        fadeOutAnimator.setDuration(50);

        fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CenterItemViewPager.this.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                fillItems();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
            }
        });
        fadeInAnimator.setDuration(150);

    }


    /**
     * Set the PagerAdapter that will supply views to fill this view pager.
     */
    public void setAdapter(PagerAdapter adapter) {
        // Unregisters from the old adapter first, so its later changes no longer trigger fades
        // here.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataSetObserver);

        this.adapter = adapter;

        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);

            // Resets the scroll before refilling, so fillItems builds the window around item 0 at
            // scroll 0.
            resetScroll();
            destroyAllItems();
            fillItems();
        }
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public int getCurrentPosition() {
        return this.currentItem;
    }

    /**
     * Each pass takes child 0 and runs as many times as the count read beforehand. If destroyItem
     * removes that view, each call therefore reaches the next remaining child. -1 is passed in
     * place of a real position.
     */
    private void destroyAllItems() {
        if (adapter == null)
            return;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(0);
            adapter.destroyItem(this, -1, child);
        }
    }

    private void fillItems() {
        if (adapter == null)
            return;

        if (getChildCount() > 0) {
            removeAllViews();
        }

        // Window of up to five items. For example currentItem 1 with 10 items gives 0..3, and
        // currentItem 5 with 6 items gives 3..5.
        int startPos = Math.max(currentItem - 2, 0);
        int endPos = Math.min(adapter.getCount() - 1, currentItem + 2);
        NoteLog.debug(TAG, "<fillViewPagerItemView> startPos:" + startPos + " endPos:" + endPos);
        for (int i = startPos; i <= endPos; i++) {
            adapter.instantiateItem(this, i);
        }
        if (getChildCount() >= 0) {
            notifyPageSelected(currentItem);
        }
    }

    private void notifyPageSelected(int pos) {
        NoteLog.debug(TAG, "<notifyPageSelectChanged> pos:" + pos + " mListener:" + pageSelectedListener);
        if (pageSelectedListener != null) {
            pageSelectedListener.onPageSelected(pos);
        }
    }

    /** Every few seconds the pager moves on to the next item, from the last back to the first. */
    private static final long AUTO_SCROLL_INTERVAL = 3000L;
    /**
     * The listener is told the next index before the animation starts. For example with 4 items
     * and currentItem 3 the next item is 0. The runnable reposts itself even when it skips a move,
     * such as while dragging or with one item, so the loop runs until stopAutoScroll.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 1 && !isDragging) {
                int nextItem = (currentItem + 1) % adapter.getCount();
                notifyPageSelected(nextItem);
                smoothScrollRelative(getScrollXOfPos(nextItem));
            }
            postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public void startAutoScroll() {
        // Removing any pending post first keeps repeated calls from running several loops at once.
        removeCallbacks(autoScrollRunnable);
        postDelayed(autoScrollRunnable, AUTO_SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        removeCallbacks(autoScrollRunnable);
    }

    /**
     * Only the scroll state is reset here. Children are left as they are, and the callers rebuild
     * them.
     */
    public void resetScroll() {
        currentItem = 0;
        scrollPosition = 0;
        setScrollX(0);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // For Integer-tagged children the caller's index is replaced with the first pageSlots
        // index whose position exceeds the tag. For example slots [2,3,5] with tag 4 give index 2.
        // An equal tag is inserted after the existing one, and untagged children keep the caller's
        // index.
        if (child.getTag() != null && (child.getTag() instanceof Integer)) {
            int pos = (int) child.getTag();
            index = 0;
            if (pageSlots.size() > 0) {
                for (index = 0; index < pageSlots.size(); index++) {
                    if (pageSlots.get(index).position > pos) {
                        break;
                    }
                }
                pageSlots.add(index, new PageSlot(pos));
            } else {
                pageSlots.add(new PageSlot(pos));
            }
            NoteLog.debug(TAG, "addView index:" + index + " pos:" + pos + " getChildCount():" + getChildCount());
        }
        super.addView(child, index, params);
    }

    @Override
    public void removeAllViews() {
        // Clearing the slots keeps pageSlots in step with the child list.
        pageSlots.clear();
        super.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        // Drops only the first slot whose position matches the view's tag.
        if (view.getTag() != null && (view.getTag() instanceof Integer)) {
            int pos = (int) view.getTag();
            if (pageSlots.size() > 0) {
                for (int i = 0; i < pageSlots.size(); i++) {
                    if (pageSlots.get(i).position == pos) {
                        pageSlots.remove(i);
                        break;
                    }
                }
            }
        }
        NoteLog.debug(TAG, "removeView");
        super.removeView(view);
    }


    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Once initParams has sized the items, children added without params get the item size.
        if (itemHeight != 0 && itemWidth != 0) {
            return new LayoutParams(itemWidth, itemHeight);
        } else {
            return super.generateDefaultLayoutParams();
        }
    }

    /**
     * Uses the first child's measured size when both dimensions are positive, and otherwise keeps
     * the current size if it is valid. Failing both, it derives the size from the screen: height
     * is the full screen height minus this view's top minus 20dp, and width is height*720/1280
     * (height 1600 gives width 900). Returning early when nothing changed skips recomputing the
     * offsets.
     */
    private void initParams(int width, int height) {
        if (width > 0 && height > 0) {
            if (width == itemWidth && height == itemHeight) {
                return;
            } else {
                itemWidth = width;
                itemHeight = height;
            }
		} else {
			if (itemHeight > 0 && itemWidth > 0) {
				return;
			} else {
				int[] location = new int[2];
				this.getLocationOnScreen(location);
				itemHeight = DisplayHelper.getInstance().getFullScreenHeight() - location[1] - StaticUtils.dipToPx(context, 20);
				itemWidth = (itemHeight * 720 / 1280);
				if (itemWidth < 0) {
					itemWidth = (int) context.getResources().getDimension(R.dimen.hot_wallpaper_list_item_width);
				}
			}
		}
        NoteLog.debug(TAG, "<initParams> mItemHeight:" + itemHeight + " mItemWidth:" + itemWidth);
        paddingStartEnd = (int) context.getResources().getDimension(R.dimen.page_padding_start_end);
        itemMargin = (int) context.getResources().getDimension(R.dimen.hot_wallpaper_list_item_margin);
        halfItemWidth = itemWidth / 2;
        isRtl = StaticUtils.isRtlLayout();
        int paddingStart = (int) context.getResources().getDimension(R.dimen.page_padding_start_end);
        screenWidth = DisplayHelper.getInstance().getScreenWidth();
        // Example: itemWidth 600, screenWidth 1080, margin 20, padding 40 give 600 - 240 + 20 + 40
        // = 420. endOffset uses the same terms, so it comes out equal.
        startOffset = itemWidth - (screenWidth - itemWidth) / 2 + itemMargin + paddingStart;
        endOffset = itemMargin + itemWidth - (screenWidth - itemWidth) / 2 + paddingStart;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        int childCount = getChildCount();
        // Resizes existing children so that all items share the new size.
        for (int i = 0; i < childCount; i++) {
            View item = getChildAt(i);
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            item.setLayoutParams(lp);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View item = getChildAt(0);
        initParams(item.getMeasuredWidth(), item.getMeasuredHeight());
        if (adapter != null) {
            // The first child sits at the start padding, or at its mirror in RTL. When currentItem
            // > 2 the first child is item currentItem-2, so start shifts by that many slots: with
            // padding 40, width 600, margin 20 and currentItem 5, LTR start is 40 + 3*620 = 1900.
            // Placement assumes children are in position order, which addView keeps.
            int start = isRtl ? screenWidth - paddingStartEnd - itemWidth : paddingStartEnd;
            if (!isRtl) {
                if (currentItem > 2) {
                    start += (currentItem - 2) * (itemWidth + itemMargin);
                }
            } else {
                if (currentItem > 2) {
                    start -= (currentItem - 2) * (itemWidth + itemMargin);
                }
            }
            NoteLog.debug(TAG, "onLayout count:" + getChildCount() + " start:" + start);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(start, 0, start + itemWidth, 0 + itemHeight);
                if (isRtl) {
                    start -= (itemWidth + itemMargin);
                } else {
                    start += (itemWidth + itemMargin);
                }
            }
        }
    }

    /**
     * Item 0 maps to 0, middle items to startOffset + (p-1)*step, and the last item to startOffset
     * + (p-2)*step + endOffset, where step is itemWidth+itemMargin. With startOffset = endOffset =
     * 420, step 620 and 5 items, item 2 maps to 1040 and item 4 to 2080. Out-of-range positions
     * give 0, and the adapter must be set.
     */
    public int getScrollXOfPos(int position) {
        int scrollX = 0;
        if (position == 0) {

        } else if (position >= 1 && position < adapter.getCount() - 1) {
            scrollX = startOffset + (position - 1) * (itemWidth + itemMargin);
        } else if (position == adapter.getCount() - 1) {
            scrollX = startOffset + (position - 2) * (itemWidth + itemMargin) + endOffset;
        }
        return scrollX * (isRtl ? -1 : 1);
    }

    /**
     * Subtracts startOffset for the first step, endOffset for the step out of item count-2, and
     * one step for the others, until the remainder is not positive. A remainder within half an
     * item width then advances by one. Example with startOffset 420, step 620, width 600 and 5
     * items: scrollX 1000 leaves 580, then -40, so pos is 1, and |-40| <= 300 makes it 2.
     */
    public int getPosForScrollX(int scrollX) {
        scrollX = scrollX * (isRtl ? -1 : 1);
        if (scrollX < 0) {
            return 0;
        }
        int pos = 0;
        do {
            if (pos == 0) {
                scrollX -= startOffset;
            } else if (pos == adapter.getCount() - 2) {
                scrollX -= endOffset;
            } else {
                scrollX -= (itemWidth + itemMargin);
            }
            if (scrollX <= 0) {
                break;
            }
        } while (pos++ < adapter.getCount());
        // Clamps when the walk runs past the last item.
        if (pos == adapter.getCount()) {
            pos -= 1;
        }
        if (Math.abs(scrollX) <= itemWidth / 2 && pos < adapter.getCount() - 1) {
            pos += 1;
        }
        return pos;
    }


    /**
     * Runs before the children see the event, and every event still goes on to super. With more
     * than one child it tracks which pointer drives the drag and records each pointer's x.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() > 1) {
            int action = ev.getActionMasked();
            int pointerIndex = ev.getPointerCount() - 1;
            if (activePointerId < 0) {
                activePointerId = ev.getPointerId(pointerIndex);
                lastTouchX = ev.getX(pointerIndex);
            } else {
                pointerIndex = ev.findPointerIndex(activePointerId);
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    recordPointerPositions(ev);
                    lastTouchX = ev.getX();
                    // Saves the current item's offset for the spring-back on cancel, and the
                    // starting item for fling.
                    currentPosScrollX = getScrollXOfPos(currentItem);
                    targetItem = currentItem;
                    isDragging = false;
                    NoteLog.debug(TAG, "onInterceptTouchEvent mScrollXOfCurPos:" + currentPosScrollX
                            + " scrollX:" + getScrollX() + " mIsRtl:" + isRtl);
                    initVelocityTracker();
                    velocityTracker.addMovement(ev);
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN: {
                    // The newest finger takes over. Clearing the tracker keeps velocities from
                    // different fingers from mixing.
                    activePointerId = ev.getPointerId(ev.getActionIndex());
                    recordPointerPositions(ev);
                    velocityTracker.clear();
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // With no active pointer, the next event adopts its highest-index pointer.
                    // targetItem follows the current scroll, so a later fling starts from where
                    // the content now is.
                    activePointerId = -1;
                    recordPointerPositions(ev);
                    velocityTracker.clear();
                    targetItem = getPosForScrollX(getScrollX());
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    break;
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() > 1) {
            int action = ev.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    // Once horizontal travel from lastTouchX passes touch slop, this view takes
                    // the gesture from its child and asks ancestors not to intercept.
                    if (Math.abs(ev.getX() - lastTouchX) > touchSlop) {
                        requestDisallowInterceptTouchEvent(true);
                        isDragging = true;
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // A gesture that ends without a drag releases the tracker here.
                    if (!isDragging) {
                        recycleVelocityTracker();
                    }
                    break;
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While there is more than one child and no fade is running, every event is consumed.
        if (getChildCount() > 1 && !isAnimating) {
            initVelocityTracker();
            velocityTracker.addMovement(ev);
            int action = ev.getActionMasked();
            int pointerIndex = ev.getPointerCount() - 1;
            if (activePointerId >= 0) {
                pointerIndex = ev.findPointerIndex(activePointerId);
            }
            switch (action) {
                case MotionEvent.ACTION_CANCEL: {
                    isDragging = false;
                    // With min and max both set to currentPosScrollX, the spring-back returns the
                    // scroll to where the gesture started.
                    if (scroller.springBack(getScrollX(), 0, currentPosScrollX, currentPosScrollX, 0, 0)) {
                        postInvalidateOnAnimation();
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    int scrollX = getScrollX();
                    NoteLog.debug(TAG, "onTouchEvent scrollX:" + scrollX + " mScrollXOfCurPos:" +
                            currentPosScrollX + " mMaximumVelocity:" + maxFlingVelocity);
                    // The units argument is itemWidth, so velocity is in pixels per itemWidth
                    // milliseconds. This is the value compared against minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(itemWidth, maxFlingVelocity);
                    int xVelocity = (int) velocityTracker.getXVelocity();
                    boolean isRight = false;
                    // Above the threshold the direction comes from the finger's position against
                    // lastTouchX. In LTR, a finger left of its start means moving toward later
                    // items, and RTL mirrors this. Below the threshold the row snaps to the
                    // nearest item.
                    if (Math.abs(xVelocity) > minFlingVelocity) {
                        if (isRtl) {
                            isRight = ev.getX(pointerIndex) >= lastTouchX ? true : false;
                        } else {
                            isRight = ev.getX(pointerIndex) <= lastTouchX ? true : false;
                        }
                        fling(xVelocity, isRight);
                    } else {
                        snapToNearestPage(scrollX);
                    }
                    isDragging = false;
                    recycleVelocityTracker();
                    activePointerId = -1;
                    pointerXs.clear();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float dx = 0f;
                    // The delta is measured from the active pointer's last recorded x. A pointer
                    // with no record gives 0, so no jump happens.
                    Float lastDownX = pointerXs.get(activePointerId);
                    if (lastDownX != null) {
                        dx = ev.getX(pointerIndex) - lastDownX;
                    }
                    // Scroll moves opposite to the finger and is clamped to the limits, which
                    // allow half an item of overscroll past each end.
                    int toScrollX = getScrollX() - (int) dx;
                    if (toScrollX > getMaxScrollLimit()) {
                        toScrollX = getMaxScrollLimit();
                    }
                    if (toScrollX < getMinScrollLimit()) {
                        toScrollX = getMinScrollLimit();
                    }
                    scrollToX(toScrollX);
                    // Records every pointer after scrolling, so the next move measures only the
                    // new travel.
                    recordPointerPositions(ev);
                    break;
                }

            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void recordPointerPositions(MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        for (int i = 0; i < pointerCount; ++i) {
            pointerXs.put(ev.getPointerId(i), ev.getX(i));
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, its x is applied unless the user is dragging, so a drag
        // overrides an animation. A new frame is requested until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (!isDragging) {
                scrollTo(x, 0);
            }

            postInvalidateOnAnimation();
        }
    }

    private void scrollToX(int x) {
        scrollTo(x, 0);
    }

    private void smoothScrollRelative(int newScrollX) {
        int dx = newScrollX - getScrollX();
        smoothScrollByX(dx);
    }

    private static final int ANIMATED_SCROLL_GAP = 250;

    /**
     * If more than 250 ms have passed since the last call, the move is animated. Otherwise any
     * running animation is aborted and the view jumps by dx: two calls 100 ms apart make the
     * second one jump. The time is recorded in both cases.
     */
    final public void smoothScrollByX(int dx) {
        if (getChildCount() == 0) {
            // Nothing to do.
            return;
        }
        long duration = AnimationUtils.currentAnimationTimeMillis() - lastAnimatedScrollTime;
        NoteLog.debug(TAG, "smoothScrollByX duration:" + duration + " ANIMATED_SCROLL_GAP:" + ANIMATED_SCROLL_GAP + " dx:" + dx);
        if (duration > ANIMATED_SCROLL_GAP) {
            scroller.startScroll(getScrollX(), 0, dx, 0);
            postInvalidateOnAnimation();
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            scrollBy(dx, 0);
        }
        lastAnimatedScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Walks the cumulative page scroll and picks the first page that is at or beyond scrollX or
     * within half a gap below it, else the last page. The listener is told before the animation
     * starts.
     */
    private void snapToNearestPage(int scrollX) {
        // Mirroring lets the walk below work with positive values in RTL.
        scrollX = scrollX * (isRtl ? -1 : 1);
        int pos = 0;
        int targetScrollX = 0;
        for (pos = 0; pos < adapter.getCount(); pos++) {
            int gap = 0;
            if (pos == 0) {

            } else if (pos == 1) {
                gap = startOffset;
            } else if (pos == adapter.getCount() - 1) {
                gap = endOffset;
            } else {
                gap = itemWidth + itemMargin;
            }
            targetScrollX += gap;
            // Example with startOffset 420, step 620, 5 items and scrollX 700: item 0 reaches 0
            // (short by 700), item 1 reaches 420 (short by 280, not under 210), and item 2 reaches
            // 1040 >= 700, so item 2 is chosen.
            if ((targetScrollX >= scrollX) || (targetScrollX < scrollX && (scrollX - targetScrollX) < (gap / 2))) {
                break;
            }
        }
        if (pos >= adapter.getCount()) {
            pos = adapter.getCount() - 1;
        }
        NoteLog.debug(TAG, "pos:" + pos + " targetScrollX:" + targetScrollX + " scrollX:" + scrollX);
        targetScrollX = targetScrollX * (isRtl ? -1 : 1);
        notifyPageSelected(pos);

        smoothScrollRelative(targetScrollX);
    }

    /**
     * Computes the item for the new scroll with its own walk, which starts at leftHide = padding +
     * 2*itemWidth + margin - screenWidth and adds one step per item, or endOffset for the last.
     * With padding 40, width 600, margin 20 and screen 1080, leftHide is 180, so scroll 500 gives
     * item 1. A negative mirrored scroll returns early and leaves currentItem unchanged.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int scrollX = l * (isRtl ? -1 : 1);
        if (scrollX < 0) {
            return;
        }
        int pos = 0;
        int count = adapter.getCount();
        int targetScrollX = 0;
        int leftHide = paddingStartEnd + itemWidth * 2 + itemMargin - DisplayHelper.getInstance().getScreenWidth();
        targetScrollX += leftHide;
        do {
            if (targetScrollX > scrollX) {
                break;
            }
            if (pos < count - 1) {
                targetScrollX += (itemMargin + itemWidth);
            } else {
                targetScrollX += endOffset;
            }
            pos++;
        } while (pos < count);
        if (pos >= count) {
            pos = count - 1;
        }
        // Recycle the items that left the window around the current item and create the ones entering it
        int item = currentItem;
        // Moving forward one item at a time destroys the first child once item >= 2 and
        // instantiates item+3. For example going from 3 to 4 with 10 items turns the window 1..5
        // into 2..6. Moving back destroys the last child while item+2 exists and instantiates
        // item-3.
        if (item < pos) {
            for (; item < pos; item++) {
                if (item >= 2) {
                    View view = getChildAt(0);
                    adapter.destroyItem(this, -1, view);
                }
                if ((item + 2 + 1) < count) {
                    adapter.instantiateItem(CenterItemViewPager.this, item + 2 + 1);
                }
            }
        } else if (item > pos) {
            for (; item > pos; item--) {
                if ((item + 2) < count) {
                    View view = getChildAt(getChildCount() - 1);
                    adapter.destroyItem(this, -1, view);
                }
                if ((item - 1 - 2) >= 0) {
                    adapter.instantiateItem(CenterItemViewPager.this, item - 1 - 2);
                }
            }
        }
        if (scroller.isFinished() && currentItem != pos) {
            NoteLog.debug(TAG,"<onScrollChanged> currentItem changed::" + pos);
        }
        currentItem = pos;
    }

    private final static String TAG = "CenterItemViewPager";

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Instead of a free fling, this starts from targetItem's offset and walks item by item in the
     * fling direction, spending the scroller's spline distance for this velocity until it runs out
     * or an end is reached. scroller.fling then gets min and max equal to destX, so it lands
     * exactly on that item. Example with startOffset 420, step 620, 5 items, targetItem 1 and
     * distance 1000 toward later items: 420 becomes 1040 (380 left), then 1660 (-240 left), so the
     * fling lands on item 3 at 1660. A step that is only partly covered still counts.
     */
    public boolean fling(int velocityX, boolean right) {
        NoteLog.debug(TAG, "<fling> velocityX:" + velocityX + " directionToRight:" + right);
        boolean flinged = false;
        if (getChildCount() > 0) {
            flinged = true;
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }

            int velocity = velocityX;
            int pos = targetItem;
            double distance = scroller.getSplineFlingDistance(velocity);

            int startX = 0;
            int destX = 0;
            int count = adapter.getCount();
            //计算当前的 x坐标值
            if (targetItem < count) {
                if (targetItem >= 1 && targetItem < count - 1) {
                    startX = startOffset + (targetItem - 1) * (itemWidth + itemMargin);
                } else if (targetItem == count - 1) {
                    startX = startOffset + (targetItem - 2) * (itemWidth + itemMargin) + endOffset;
                }

                NoteLog.debug(TAG, "<fling> distance:" + distance);
                if (right) {
                    for (pos = targetItem; pos < count - 1 && distance > 0; pos++) {
                        if (pos == 0) {
                            startX += startOffset;
                            distance -= startOffset;
                        } else if (pos < count - 2) {
                            startX += (itemWidth + itemMargin);
                            distance -= (itemWidth + itemMargin);
                        } else if (pos == count - 2) {
                            startX += endOffset;
                            distance -= endOffset;
                        }
                    }
                } else {
                    for (pos = targetItem; pos > 0 && distance > 0; pos--) {
                        if (pos == count - 1) {
                            startX -= endOffset;
                            distance -= endOffset;
                        } else if (pos > 1) {
                            startX -= (itemWidth + itemMargin);
                            distance -= (itemWidth + itemMargin);
                        } else {
                            startX -= startOffset;
                            distance -= startOffset;
                        }
                    }
                }
                destX = startX * (isRtl ? -1 : 1);
            }
            // The listener hears the destination before the fling starts.
            notifyPageSelected(pos);
            scroller.fling(getScrollX(), getScrollY(), velocity, 0, destX, destX, 0, 0, 0, 0);

            postInvalidateOnAnimation();
        }
        return flinged;
    }

    /**
     * In LTR this equals the last item's offset from getScrollXOfPos plus half an item. In RTL it
     * is half an item past item 0.
     */
    private int getMaxScrollLimit() {
        if (isRtl) {
            return itemWidth / 2;
        } else {
            return startOffset + (adapter.getCount() - 3) * (itemWidth + itemMargin) + endOffset + (itemWidth / 2);
        }
    }

    private int getMinScrollLimit() {
        if (isRtl) {
            return -1 * (startOffset + (adapter.getCount() - 3) * (itemWidth + itemMargin) + endOffset + (itemWidth / 2));
        } else {
            return -1 * (itemWidth / 2);
        }
    }

    /**
     * Receives the index chosen by fillItems, auto-scroll, snap or fling. Except after fillItems,
     * this comes before the scroll animation runs.
     */
    public interface OnPageSelectedListener {
        void onPageSelected(int pos);
    }

    /**
     * Holds only an adapter position, used for ordering in addView.
     */
    class PageSlot {
        int position;

        PageSlot(int position) {
            this.position = position;
        }
    }
}
