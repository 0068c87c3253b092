/*
 * A single-child FrameLayout that scrolls its content vertically, horizontally or both, as set by
 * orientationMode, with rubber-band overscroll and spring-back through a ReboundOverScroller. A
 * touch gesture is claimed in onInterceptTouchEvent or onTouchEvent once it passes the touch slop,
 * and the drag axis is locked at that moment. Each move then goes through overScrollBy, which
 * damps movement past an edge and clamps it, and then through onOverScrolled, which applies it. On
 * release the view flings, snaps or springs back, and computeScroll feeds each scroller frame back
 * through the same overScrollBy path. Key, focus and accessibility requests work mostly on the Y
 * axis through computeScrollDelta, scrollByAmount and smoothScrollBy, while onLayout restores
 * saved scroll Y and sizes the overscroll limits from the view's size.
 */
package com.evmerel.widget.ui.freescrollbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.common.view.ReboundOverScroller;
import com.evmerel.widget.ui.R;

import damping.OverScrollDamping;

import java.util.List;

@RemoteViews.RemoteView
public class XYScrollView extends FrameLayout {

    /**
     * Axis codes shared by orientationMode and scrollDirection: HORIZONTAL is 0, VERTICAL is 1 and
     * BOTH is 2.
     */
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 0;
    public static final int BOTH = 2;
    public static final int ORIENTATION_UNSPECIFIED = 3;
    /**
     * smoothScrollBy animates a call only when more than this many milliseconds have passed since
     * the previous call; closer calls jump straight to the target.
     */
    public static final int SCROLL_RESET_INTERVAL_MS = 250;
    /**
     * The same half-height fraction that getMaxScrollAmount applies as a literal.
     */
    public static final float MAX_SCROLL_FRACTION = 0.5F;
    public static final String TAG = "XYScrollView";
    public static final int SNAP_NONE = 0;
    public static final int SNAP_ALIGN = 1;
    /**
     * Passed to the scroller as the second argument of both snap starts, and used as the divisor
     * of the child width in a horizontal in-range fling.
     */
    public static final int SNAP_DISTANCE_STEP = 10;
    public static final int SNAP_DURATION_STEP = 10;
    public static final int DEFAULT_SNAP_FRICTION_STEPS = 3;
    /**
     * Static, so one value is shared by every instance, and it is read only in initScrollView;
     * while it equals ORIENTATION_UNSPECIFIED, new instances get a minimum fling velocity of 1300.
     */
    public static int SCROLL_MODE = ORIENTATION_UNSPECIFIED;
    /**
     * Delay after an out-of-range fling before resetEdgeRunnable clears the four overscrolled
     * flags.
     */
    public static int RESET_DELAY_MS = 1000;
    public static final int INVALID_POINTER_ID = -1;
    /**
     * Scratch rectangle that the focus, key and size-change code all overwrite, so its contents
     * are only meaningful right after the call that filled it.
     */
    public final Rect tempRect;
    @ViewDebug.ExportedProperty(
        category = "layout"
    )
    public boolean fillViewport;
    /**
     * Obtained lazily, fed every touch event, and recycled and nulled when a drag ends, a gesture
     * is cancelled or a child disallows interception.
     */
    public VelocityTracker velocityTracker;
    public int minFlingVelocity;
    public int maxFlingVelocity;
    /**
     * Overscroll and overfling limits per axis; ViewConfiguration values are used until the first
     * onLayout replaces them with a third of the view's size and half of that.
     */
    public int overscrollDistanceY;
    public int overflingDistanceY;
    public int overscrollDistanceX;
    public int overflingDistanceX;
    /**
     * Axis the current drag moves on (HORIZONTAL or VERTICAL); picked from the larger finger
     * movement when a drag starts, unless setScrollDirection has fixed it.
     */
    public int scrollDirection;
    /**
     * Record which edge a fling started beyond; set in fling and cleared RESET_DELAY_MS later by
     * resetEdgeRunnable.
     */
    public boolean overscrolledLeft;
    public boolean overscrolledRight;
    public boolean overscrolledTop;
    public boolean overscrolledBottom;
    public ReboundOverScroller scroller;
    /**
     * Running vertical nested-scroll offset applied to the copied event so the velocity tracker
     * sees stable coordinates; reset on ACTION_DOWN and when interception starts a drag.
     */
    public int offsetY;
    /**
     * Restored state waiting for onLayout, which applies its scroll Y before the first completed
     * layout and then drops it.
     */
    public ScrollSavedState savedState;
    /**
     * Set once by setScrollDirection; while true the touch code keeps scrollDirection instead of
     * choosing it from the finger movement.
     */
    public boolean directionSet;
    /**
     * True from the moment a gesture picks its axis until up, cancel or endDrag, so one gesture
     * never switches axis halfway.
     */
    public boolean directionLocked;
    /**
     * When true, the next drag start calls onDragStart once and clears it; apart from the
     * constructor, only setScrollState sets it back to true.
     */
    public boolean edgeEffectPending;
    /**
     * Chooses whether scrollByAmount animates through smoothScrollBy or jumps with scrollBy.
     */
    public boolean smoothScrollingEnabled;
    public boolean dragging;
    /**
     * Decides which axes the child is measured unbounded on and which axes overScrollBy lets run
     * past an edge.
     */
    public int orientationMode;
    public final boolean ready;
    /**
     * True between requestLayout and onLayout; while it is set, child positions may be stale, so
     * requestChildFocus defers scrolling.
     */
    public boolean layoutPending;
    /**
     * Focused view whose scroll-into-view waits for the next onLayout.
     */
    public View pendingFocusChild;
    /**
     * Animation-clock time of the last smoothScrollBy call, used for the 250 ms animate-or-jump
     * choice.
     */
    public long lastScrollTimeMillis;
    public int touchSlop;
    public int lastMotionY;
    /**
     * Pointer that drives the drag; INVALID_POINTER_ID outside a gesture, which makes move
     * handling in onInterceptTouchEvent do nothing.
     */
    public int activePointerId;
    public int lastMotionX;
    public int offsetX;
    /**
     * Output arrays reused for the nested pre-scroll and scroll calls; index 1 holds the Y value
     * that the touch code reads.
     */
    public final int[] nestedScrollOffset;
    public final int[] nestedScrollConsumed;
    /**
     * Posted with RESET_DELAY_MS by fling so the edge flags stay set only briefly after an
     * out-of-range fling.
     */
    public Runnable resetEdgeRunnable;

    public XYScrollView(Context context) {
        // Uses the platform scroll view style as the default style attribute, so theme scroll view
        // settings apply.
        this(context, (AttributeSet)null, android.R.attr.scrollViewStyle, 0);
    }

    public XYScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle, 0);
    }

    public XYScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Field defaults are set before the styled attribute is read; orientationMode falls back to
     * BOTH when the attribute is absent or reading it throws. The TypedArray is recycled in
     * finally either way, and initScrollView runs last to build the scroller and read
     * ViewConfiguration.
     */
    public XYScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.orientationMode = BOTH;
        this.ready = true;
        this.tempRect = new Rect();
        this.layoutPending = true;
        this.pendingFocusChild = null;
        this.dragging = false;
        this.smoothScrollingEnabled = true;
        this.directionSet = false;
        this.activePointerId = INVALID_POINTER_ID;
        this.nestedScrollOffset = new int[2];
        this.nestedScrollConsumed = new int[2];
        this.edgeEffectPending = true;
        this.resetEdgeRunnable = new Runnable() {
            public void run() {
                XYScrollView.this.resetEdgeFlags();
            }
        };

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScrollViewAttrs, defStyleAttr, defStyleRes);
        try {
            this.orientationMode = array.getInteger(R.styleable.ScrollViewAttrs_scrollViewOrientation, BOTH);
        }catch (Exception e) {
            VivoLog.w(TAG, "TypedArray exception " + e.getMessage());
        } finally {
            array.recycle();
            VivoLog.d(TAG, "scrollViewOrientation = " + this.orientationMode);
        }

        this.initScrollView();
    }
    /**
     * Picks a focusable inside the band from top to bottom. A view that lies strictly inside the
     * band beats one that only overlaps it, and between views of the same kind the one nearer the
     * edge in the scroll direction wins: smaller top for topFocus, larger bottom otherwise.
     * Example for topFocus with band 100..600: A (50..150) is taken first, B (200..300) replaces
     * it for being inside, then C (120..180) replaces B because 120 < 200. Returns null when
     * nothing overlaps.
     */
    private View findFocusableInBounds(boolean topFocus, int top, int bottom) {
        // The argument 2 is View.FOCUS_FORWARD, the flat focus order.
        List<View> focusables = this.getFocusables(2);
        boolean foundFullyContained = false;
        View focusCandidate = null;
        int index = 0;

        for(int count = focusables.size(); index < count; ++index) {
            View view = focusables.get(index);
            int viewTop = view.getTop();
            int viewBottom = view.getBottom();
            // Overlap test with open ends: a view that only touches the band edge is ignored.
            if(top < viewBottom && viewTop < bottom) {
                boolean fullyContained;
                if(top < viewTop && viewBottom < bottom) {
                    fullyContained = true;
                } else {
                    fullyContained = false;
                }

                if(focusCandidate == null) {
                    focusCandidate = view;
                    foundFullyContained = fullyContained;
                } else {
                    boolean closerToEdge;
                    // closerToEdge is true when the view's top is above the candidate's for an
                    // upward search, or its bottom is below the candidate's for a downward one.
                    if((!topFocus || viewTop >= focusCandidate.getTop()) && (topFocus || viewBottom <= focusCandidate.getBottom())) {
                        closerToEdge = false;
                    } else {
                        closerToEdge = true;
                    }

                    if(foundFullyContained) {
                        if(fullyContained && closerToEdge) {
                            focusCandidate = view;
                        }
                    } else if(fullyContained) {
                        focusCandidate = view;
                        foundFullyContained = true;
                    } else if(closerToEdge) {
                        focusCandidate = view;
                    }
                }
            }
        }

        return focusCandidate;
    }

    /**
     * When the lifted pointer was the active one, tracking passes to the other of the first two
     * pointers: index 1 if index 0 left, otherwise index 0. The velocity tracker is cleared so the
     * new finger's speed is not mixed with the old one's.
     */
    private void onSecondaryPointerUp(MotionEvent event) {
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if(event.getPointerId(pointerIndex) == this.activePointerId) {
            int newPointerIndex;
            if(pointerIndex == 0) {
                newPointerIndex = 1;
            } else {
                newPointerIndex = 0;
            }

            this.lastMotionY = (int) event.getY(newPointerIndex);
            this.lastMotionX = (int) event.getX(newPointerIndex);
            this.activePointerId = event.getPointerId(newPointerIndex);
            if(this.velocityTracker != null) {
                this.velocityTracker.clear();
            }
        }

    }

    /**
     * Scrolls so that the band top..bottom becomes visible, then moves focus to the best focusable
     * in that band, or to this view if there is none. Up aligns the band top with the viewport
     * top; down aligns the band bottom with the viewport bottom. Example down: scrollY 400, height
     * 800, band 1200..2000 gives a delta of 2000 - 1200 = 800. Returns true only when a scroll was
     * needed.
     */
    private boolean scrollAndFocus(int direction, int top, int bottom) {
        boolean handled = false;
        int height = this.getHeight();
        int containerTop = this.getScrollY();
        int containerBottom = containerTop + height;
        boolean up;
        if(direction == View.FOCUS_UP) {
            up = true;
        } else {
            up = false;
        }

        View newFocused = this.findFocusableInBounds(up, top, bottom);
        if(newFocused == null) {
            newFocused = this;
        }

        if(top < containerTop || bottom > containerBottom) {
            int delta;
            if(up) {
                delta = top - containerTop;
            } else {
                delta = bottom - containerBottom;
            }

            this.scrollByAmount(delta);
            handled = true;
        }

        // requestFocus is skipped when the chosen view already has focus, so no focus event fires
        // for it again.
        if(newFocused != this.findFocus()) {
            newFocused.requestFocus(direction);
        }

        return handled;
    }

    /**
     * Scrolls vertically by computeScrollDelta so the rect, given in this view's content
     * coordinates, becomes visible; immediate jumps, otherwise it animates. Returns whether any
     * scroll was requested.
     */
    private boolean scrollRectIntoView(Rect rect, boolean immediate) {
        int delta = this.computeScrollDelta(rect);
        boolean scroll;
        if(delta != 0) {
            scroll = true;
        } else {
            scroll = false;
        }

        if(scroll) {
            if(immediate) {
                this.scrollBy(0, delta);
            } else {
                this.smoothScrollBy(0, delta);
            }
        }

        return scroll;
    }

    /**
     * Offscreen means the view's rect does not even touch the current viewport height.
     */
    private boolean isViewOffscreen(View view){
        return !this.isViewWithinBounds(view, 0, this.getHeight());
    }
    /**
     * Converts the view's drawing rect into this view's scrolled content coordinates, which is the
     * same space as getScrollY(), and tests overlap with the viewport widened by delta on both
     * sides. Example: scrollY 500, height 800, delta 0 and a rect at 1250..1400 counts as within
     * because 1250 <= 1300. Edges that touch count as within.
     */
    private boolean isViewWithinBounds(View view, int delta, int height){
        view.getDrawingRect(this.tempRect);
        this.offsetDescendantRectToMyCoords(view, this.tempRect);
        if(this.tempRect.bottom + delta >= this.getScrollY() && this.tempRect.top - delta <= this.getScrollY() + height){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Walks the parent chain upward; a view counts as its own descendant, and the walk stops at
     * the first parent that is not a ViewGroup.
     */
    public static boolean isViewDescendant(View child, View parentView) {
        if(child == parentView) {
            return true;
        } else {
            ViewParent parent = child.getParent();
            return parent instanceof ViewGroup && isViewDescendant((View)parent, parentView);
        }
    }

    /**
     * Jumps without animation by the vertical delta that brings the child's rect into view; used
     * once focus positions are valid after layout.
     */
    private void scrollToChild(View child) {
        child.getDrawingRect(this.tempRect);
        this.offsetDescendantRectToMyCoords(child, this.tempRect);
        int delta = this.computeScrollDelta(this.tempRect);
        if(delta != 0) {
            this.scrollBy(0, delta);
        }

    }

    /**
     * x and y are relative to this view; the child's bounds are shifted by the current scroll so a
     * touch maps onto visible content. Right and bottom edges are exclusive, and with no child
     * nothing is in content.
     */
    private boolean isTouchInContent(int x, int y) {
        boolean isInContent = false;
        if(this.getChildCount() > 0) {
            int scrollY = this.getScrollY();
            int scrollX = this.getScrollX();
            View child = this.getChildAt(0);
            if(y >= child.getTop() - scrollY && y < child.getBottom() - scrollY &&
                    x >= child.getLeft() - scrollX && x < child.getRight() - scrollX) {
                isInContent = true;
            }
        }
        return isInContent;
    }

    /**
     * Zero amounts are skipped so no animation is started or aborted for nothing.
     */
    private void scrollByAmount(int amount) {
        if(amount != 0) {
            if(this.smoothScrollingEnabled) {
                this.smoothScrollBy(0, amount);
            } else {
                this.scrollBy(0, amount);
            }
        }
    }

    /**
     * Returns the Y delta that brings rect, in content coordinates, into the viewport, or 0 if it
     * already fits or spans the whole viewport. A fading-edge margin is reserved on a side unless
     * the rect reaches the content's top or bottom there. A rect below the viewport has its bottom
     * aligned, or its top aligned if it is taller than the view, and the result is capped so the
     * viewport never passes the child's bottom. Example: scrollY 0, height 1000, no fading edge,
     * rect 1100..1300 and child bottom 5000 gives min(300, 4000) = 300.
     */
    public int computeScrollDelta(Rect rect) {
        if(this.getChildCount() == 0) {
            return 0;
        } else {
            int height = this.getHeight();
            int screenTop = this.getScrollY();
            int screenBottom = screenTop + height;
            int fadingEdge = this.getVerticalFadingEdgeLength();
            if(rect.top > 0) {
                screenTop += fadingEdge;
            }

            if(rect.bottom < this.getChildAt(0).getHeight()) {
                screenBottom -= fadingEdge;
            }

            if(rect.bottom > screenBottom && rect.top > screenTop) {
                int delta;
                if(rect.height() > height) {
                    delta = 0 + (rect.top - screenTop);
                } else {
                    delta = 0 + (rect.bottom - screenBottom);
                }

                return Math.min(delta, this.getChildAt(0).getBottom() - screenBottom);
            } else if(rect.top < screenTop && rect.bottom < screenBottom) {
                int delta;
                if(rect.height() > height) {
                    delta = 0 - (screenBottom - rect.bottom);
                } else {
                    delta = 0 - (screenTop - rect.top);
                }

                return Math.max(delta, -this.getScrollY());
            } else {
                return 0;
            }
        }
    }

    /**
     * Converts an absolute target into a relative one for smoothScrollBy, so it follows the same
     * 250 ms animate-or-jump rule.
     */
    public final void smoothScrollTo(int x, int y) {
        this.smoothScrollBy(x - this.getScrollX(), y - this.getScrollY());
    }

    /**
     * Starts a horizontal positioning animation from the current scrollX with the constant 10, a
     * tenth of the child width, the range 0..maximum scroll X, and half the padded width as
     * arguments. The friction and positioning settings set just before it are the same ones fling
     * uses for an in-range horizontal fling.
     */
    public void startHorizontalSnap() {
        if(this.getChildCount() > 0) {
            int hScale = this.getWidth() - this.getPaddingRight() - this.getPaddingLeft();
            int childWidth = this.getChildAt(0).getWidth();
            this.scroller.setSplineFlingDistanceFriction(0.03f);
            this.scroller.setScrollingPositioningConfig(90.0f, 20.0f);
            this.scroller.startScrollingPositioningX(this.getScrollX(), SNAP_DISTANCE_STEP, childWidth / 10, 0, Math.max(0, childWidth - hScale),hScale / 2);
            postInvalidateOnAnimation();
        }
    }

    /**
     * After a pause of more than 250 ms it animates only the Y part, clamped to 0..maxY, and
     * ignores x. Example: scrollY 100, y -300 and maxY 2000 give a target of 0 and an animation of
     * -100. Within 250 ms of the previous call it cancels any running animation and jumps by x and
     * y with no clamping. The timestamp is updated in both cases, so a steady stream of calls
     * keeps jumping.
     */
    public final void smoothScrollBy(int x, int y) {
        int offsetY;
        if(this.getChildCount() == 0) {
            return;
        }

        // 滚动时间间隔250ms
        if(AnimationUtils.currentAnimationTimeMillis() - this.lastScrollTimeMillis > SCROLL_RESET_INTERVAL_MS) {
            int visibleHeight = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
            int bottom = this.getChildAt(0).getHeight();
            int maxY = Math.max(0, bottom - visibleHeight);
            int scrollY = this.getScrollY();
            y = Math.max(0, Math.min(scrollY + y, maxY));
            offsetY = y - scrollY;
            this.scroller.startScroll(this.getScrollX(), scrollY, 0, offsetY);
            this.postInvalidateOnAnimation();
        } else {
            if(!this.scroller.isFinished()) {
                this.scroller.abortAnimation();
            }

            this.scrollBy(x, y);
        }

        this.lastScrollTimeMillis = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Key handling used only when dispatch to the children did not consume the event. If the
     * content is taller than the view, arrow keys scroll by a step or, with Alt, to an end, and
     * Space pages down or, with Shift, up. The Space branch leaves through break, so the method
     * still reports false after paging. If the content does not scroll but this view has focus,
     * any key except Back moves focus down to the first descendant that can take it.
     */
    public boolean handleKeyScroll(KeyEvent event) {
        // Clears the scratch rect before the branches below refill it.
        this.tempRect.setEmpty();
        if(this.canScroll()) {
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                switch(event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if(!event.isAltPressed()) {
                            return this.arrowScroll(View.FOCUS_UP);
                        }

                        return this.fullScroll(View.FOCUS_UP);
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if(!event.isAltPressed()) {
                            return this.arrowScroll(View.FOCUS_DOWN);
                        }

                        return this.fullScroll(View.FOCUS_DOWN);
                    case KeyEvent.KEYCODE_SPACE:
                        this.pageScroll(event.isShiftPressed() ? View.FOCUS_UP : View.FOCUS_DOWN);
                        break;
                    default:
                        break;
                }
            }
        } else if(this.isFocused() && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            View currentFocused = this.findFocus();
            if(currentFocused == this) {
                currentFocused = null;
            }

            // currentFocused is null when this view itself holds focus, so the search starts from
            // the top of the content.
            View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, View.FOCUS_DOWN);
            return nextFocused != null && nextFocused != this && nextFocused.requestFocus(View.FOCUS_DOWN);
        }

        return false;
    }

    /**
     * Moves focus one step in direction when the next focusable is within half a view height of
     * the viewport, scrolling it into view first. Otherwise it scrolls up to getMaxScrollAmount,
     * limited by the distance left to the content edge. Example: height 1000 gives maxJump 500; up
     * from scrollY 200 scrolls -200, and down with child bottom 3000 and scrollY 1800 scrolls 200.
     * Returns false only when there is nothing left to scroll.
     */
    public boolean arrowScroll(int direction) {
        boolean handled = false;
        View focused = this.findFocus();
        View currentFocused;
        if(focused == this) {
            currentFocused = null;
        } else {
            currentFocused = focused;
        }

        View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction);
        int maxJump = this.getMaxScrollAmount();
        if(nextFocused != null && this.isViewWithinBounds(nextFocused, maxJump, this.getHeight())) {
            nextFocused.getDrawingRect(this.tempRect);
            this.offsetDescendantRectToMyCoords(nextFocused, this.tempRect);
            this.scrollByAmount(this.computeScrollDelta(this.tempRect));
            nextFocused.requestFocus(direction);
        } else {
            int scrollDelta = maxJump;
            if(direction == View.FOCUS_UP && this.getScrollY() < maxJump)
                scrollDelta = this.getScrollY();
            else if (direction == View.FOCUS_DOWN && this.getChildCount() > 0) {
                int childBottom = this.getChildAt(0).getBottom();
                int scrollY = this.getScrollY();
                int remaining = childBottom - (this.getHeight() + scrollY - this.getPaddingBottom());
                if (remaining < maxJump)
                    scrollDelta = remaining;
            }
            // At an edge nothing scrolls and focus is left as it was.
            if (scrollDelta == 0)
                return handled;
            scrollDelta = direction == View.FOCUS_DOWN ? scrollDelta : -scrollDelta;
            this.scrollByAmount(scrollDelta);
        }

        // If the old focus has scrolled out of sight, focus moves to this view.
        // FOCUS_BEFORE_DESCENDANTS is set for that one call so requestFocus stops here instead of
        // passing focus to a child, and the old mode is restored afterwards.
        if(currentFocused != null && currentFocused.isFocused() && isViewOffscreen(currentFocused)) {
            int descendantFocusability = this.getDescendantFocusability();
            this.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            this.requestFocus();
            this.setDescendantFocusability(descendantFocusability);
        }

        handled = true;
        return handled;
    }

    /**
     * Empty hook for subclasses, called from endDrag after a touch drag finishes.
     */
    public void onDragEnd() {
    }

    /**
     * Empty hook for subclasses, called when a drag starts while edgeEffectPending is true.
     */
    public void onDragStart() {
    }

    /**
     * Empty hook for subclasses, called with the drag axis each time interception or touch
     * handling starts a drag.
     */
    public void onDirectionLocked(int direction) {
    }

    public ReboundOverScroller getScroller() {
        return this.scroller;
    }

    /**
     * Children get the key first and handleKeyScroll runs only if they decline. handled starts as
     * true, so if either call throws, the exception is logged and the event is still reported as
     * handled.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        try {
            boolean dispatched = super.dispatchKeyEvent(event);
            if(dispatched || this.handleKeyScroll(event)) {
                return handled;
            }
            handled = false;
        } catch (Exception e) {
            VivoLog.d(TAG, "---dispatchKeyEvent FAILED!!!---" + e);
            e.printStackTrace();
        }
        return handled;
    }
    /**
     * Both fading-edge strengths are 0, so no fade is drawn at either edge.
     */
    public float getTopFadingEdgeStrength() {
        return 0.0F;
    }

    public float getBottomFadingEdgeStrength() {
        return 0.0F;
    }

    /**
     * Half the view's height. Example: a 1000 px tall view gives 500, the largest single arrow-key
     * scroll.
     */
    public int getMaxScrollAmount() {
        return (int)(0.5F * (float)(this.getBottom() - this.getTop()));
    }

    /**
     * Returning true makes children wait briefly before showing a pressed state, so a touch that
     * turns into a scroll does not flash it.
     */
    public boolean shouldDelayChildPressedState() {
        return true;
    }

    /**
     * Builds a one-viewport band next to the current one and hands it to scrollAndFocus. Down
     * starts the band one height below scrollY but pulls it back so it ends at the last child's
     * bottom; up starts one height above and clamps at 0. Example down: scrollY 0, height 1000 and
     * child bottom 1500 give top 1000, which is pulled back to 500, so the band is 500..1500.
     */
    public boolean pageScroll(int direction) {
        boolean down = false;
        if(direction == View.FOCUS_DOWN) {
            down = true;
        }

        int height = this.getHeight();
        int bottom;
        int top;
        if(down) {
            this.tempRect.top = this.getScrollY() + height;
            int count = this.getChildCount();
            if(count > 0) {
                View view = this.getChildAt(count - 1);
                if(this.tempRect.top + height > view.getBottom()) {
                    this.tempRect.top = view.getBottom() - height;
                }
            }
        } else {
            this.tempRect.top = this.getScrollY() - height;
            if(this.tempRect.top < 0) {
                this.tempRect.top = 0;
            }
        }

        this.tempRect.bottom = bottom = height + this.tempRect.top;
        // top is recomputed as bottom - height, which equals tempRect.top.
        top = bottom - height;
        return this.scrollAndFocus(direction, top, bottom);
    }

    /**
     * Builds a one-viewport band at the very top, or at the bottom ending at the last child's
     * bottom plus bottom padding, and scrolls and focuses through scrollAndFocus.
     */
    public boolean fullScroll(int direction) {
        boolean down = false;
        if(direction == View.FOCUS_DOWN) {
            down = true;
        }

        int height = this.getHeight();
        this.tempRect.top = 0;
        this.tempRect.bottom = height;
        if(down) {
            int count = this.getChildCount();
            if(count > 0) {
                View view = this.getChildAt(count - 1);
                this.tempRect.bottom = view.getBottom() + this.getPaddingBottom();
                this.tempRect.top = this.tempRect.bottom - height;
            }
        }

        return this.scrollAndFocus(direction, this.tempRect.top, this.tempRect.bottom);
    }

    /**
     * Returns the tracker to the system pool; the null check makes repeated calls harmless.
     */
    private void recycleVelocityTracker() {
        if(this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }

    }

    /**
     * Reports the scroll state to accessibility events; the view counts as scrollable only when
     * the child is taller than the padded viewport, so horizontal-only content reports false.
     */
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(XYScrollView.class.getName());
        boolean scrollable;
        if(this.getScrollRangeY() > 0) {
            scrollable = true;
        } else {
            scrollable = false;
        }

        event.setScrollable(scrollable);
        event.setScrollX(this.getScrollX());
        event.setScrollY(this.getScrollY());
        event.setMaxScrollX(this.getScrollX());
        event.setMaxScrollY(this.getScrollRangeY());
    }

    /**
     * Adds backward and up actions only when scrolled below the top, and forward and down actions
     * only when short of the range. Disabled views, or views with no vertical range, advertise no
     * scroll actions.
     */
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(XYScrollView.class.getName());
        if(this.isEnabled()) {
            int scrollRange = this.getScrollRangeY();
            if(scrollRange > 0) {
                info.setScrollable(true);
                if(this.getScrollY() > 0) {
                    info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
                    info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP);
                }

                if(this.getScrollY() < scrollRange) {
                    info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
                    info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN);
                }
            }
        }

    }

    /**
     * Each addView overload refuses a second direct child, because scroll ranges, measurement and
     * hit tests all read child 0 only.
     */
    public void addView(View child, int index) {
        if(this.getChildCount() > 0) {
            throw new IllegalStateException("ScrollView can host only one direct child");
        } else {
            super.addView(child, index);
        }
    }

    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if(this.getChildCount() > 0) {
            throw new IllegalStateException("ScrollView can host only one direct child");
        } else {
            super.addView(child, index, params);
        }
    }

    public void addView(View child, ViewGroup.LayoutParams params) {
        if(this.getChildCount() > 0) {
            throw new IllegalStateException("ScrollView can host only one direct child");
        } else {
            super.addView(child, params);
        }
    }

    public void addView(View child) {
        if(this.getChildCount() > 0) {
            throw new IllegalStateException("ScrollView can host only one direct child");
        } else {
            super.addView(child);
        }
    }

    /**
     * Creates a tracker only when none exists; unlike resetVelocityTracker, it keeps any samples
     * already collected.
     */
    private void initVelocityTracker() {
        if(this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }

    }

    /**
     * Used on a new ACTION_DOWN so the new gesture's velocity starts from empty samples.
     */
    private void resetVelocityTracker() {
        if(this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        } else {
            this.velocityTracker.clear();
        }

    }

    /**
     * Decides whether to take the gesture from the children. A move during a drag is taken
     * immediately. A down inside the content starts a drag at once only if the scroller is still
     * moving, so a touch catches a running fling. A move starts a drag once either axis passes the
     * touch slop. Up and cancel end tracking and spring back any overscroll. The return value is
     * the dragging flag.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_MOVE && this.dragging) {
            return true;
        } else {
            switch(action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    int downY = (int) event.getY();
                    int downX = (int) event.getX();
                    // A down outside the child's visible area is never intercepted, and the
                    // tracker is dropped.
                    if(!this.isTouchInContent((int) event.getX(), downY)) {
                        this.dragging = false;
                        this.recycleVelocityTracker();
                        break;
                    } else {
                        this.lastMotionY = downY;
                        this.lastMotionX = downX;
                        this.activePointerId = event.getPointerId(0);
                        this.resetVelocityTracker();
                        this.velocityTracker.addMovement(event);
                        // computeScrollOffset brings the scroller up to date first, so isFinished
                        // reflects whether an animation is still running now.
                        this.scroller.computeScrollOffset();
                        this.dragging = !this.scroller.isFinished();
                        if(this.dragging && this.edgeEffectPending) {
                            this.onDragStart();
                            this.edgeEffectPending = false;
                        }

                        // 2 is View.SCROLL_AXIS_VERTICAL.
                        this.startNestedScroll(2);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.dragging = false;
                    this.directionLocked = false;
                    this.activePointerId = INVALID_POINTER_ID;
                    this.recycleVelocityTracker();
                    // Springs back into 0..range on both axes when the gesture ends while
                    // overscrolled, and redraws only if a spring-back actually started.
                    if(this.scroller.springBack(this.getScrollX(), this.getScrollY(), 0, this.getScrollRangeX(), 0, this.getScrollRangeY())) {
                        this.postInvalidateOnAnimation();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int pointerId = this.activePointerId;
                    if(pointerId == INVALID_POINTER_ID) {
                        break;
                    }

                    int pointerIndex = event.findPointerIndex(pointerId);
                    if(pointerIndex == -1) {
                        VivoLog.e(TAG, "Invalid pointerId=" + pointerId + " in onInterceptTouchEvent");
                        break;
                    }

                    int y = (int) event.getY(pointerIndex);
                    int x = (int) event.getX(pointerIndex);
                    int yDiff = Math.abs(y - this.lastMotionY);
                    int xDiff = Math.abs(x - this.lastMotionX);
                    // Slop is checked on each axis separately; whichever passes first starts the
                    // drag.
                    if(yDiff > this.touchSlop || xDiff > this.touchSlop) {
                        this.dragging = true;
                        if(this.edgeEffectPending) {
                            this.onDragStart();
                            this.edgeEffectPending = false;
                        }

                        // Ties go to vertical: scrollDirection becomes 0 only when the X movement
                        // is strictly larger, for example xDiff 30 against yDiff 30 stays
                        // vertical.
                        if(!this.directionLocked && !this.directionSet) {
                            this.scrollDirection = 1;
                            if(xDiff > yDiff)
                                this.scrollDirection = 0;
                            this.directionLocked = true;
                        }

                        this.onDirectionLocked(this.scrollDirection);
                        // The last positions are moved to the current point, so onTouchEvent
                        // measures its next delta from here without a slop-sized jump.
                        this.lastMotionY = y;
                        this.lastMotionX = x;
                        this.initVelocityTracker();
                        this.velocityTracker.addMovement(event);
                        this.offsetY = 0;
                        this.offsetX = 0;
                        this.getParent();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    this.onSecondaryPointerUp(event);
                    break;
                default:
                    break;
            }

            return this.dragging;
        }
    }

    /**
     * Called each frame while the scroller runs; it sends the scroller's position through
     * overScrollBy as a non-touch move, so the same clamping applies to flings, snaps and
     * spring-backs. The overscroll allowed on each axis is the overfling distance while the
     * current position is within it and the larger overscroll distance beyond it. Example: with a
     * 1800 px view, limits are 600 and 300, so at scrollY 100 the limit is 300 and at 2000 it is
     * 600.
     */
    public void computeScroll() {
        if(this.scroller.computeScrollOffset()) {
            int oldX = this.getScrollX();
            int oldY = this.getScrollY();
            int x = this.scroller.getCurrX();
            int y = this.scroller.getCurrY();
            int overScrollX = Math.abs(oldX) > overflingDistanceX ? overscrollDistanceX : overflingDistanceX;
            int overScrollY = Math.abs(oldY) > overflingDistanceY ? overscrollDistanceY : overflingDistanceY;
            if(oldX != x || oldY != y) {
                int rangeX = this.getScrollRangeX();
                int rangeY = this.getScrollRangeY();
                this.overScrollBy(x - oldX, y - oldY, oldX, oldY, rangeX, rangeY, overScrollX, overScrollY, false);
                this.onScrollChanged(this.getScrollX(), this.getScrollY(), oldX, oldY);
            }
            // awakenScrollBars returns true only when it has already scheduled a redraw; otherwise
            // the next frame is requested here so the animation keeps going.
            if(!this.awakenScrollBars()) {
                //anmation running
                this.postInvalidateOnAnimation();
            }
        }
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(!this.fillViewport) {
            return;
        }

        MeasureSpec.getMode(heightMeasureSpec);
    }

    /**
     * On an axis the view scrolls, the child gets an UNSPECIFIED spec, with the parent size minus
     * padding as a hint, so it may grow larger than the viewport. Example: a parent height of 1000
     * with 20 px padding top and bottom gives UNSPECIFIED 960. On other axes the normal
     * getChildMeasureSpec rules bind the child to the parent.
     */
    public void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int childWidthMeasureSpec;
        int childHeightMeasureSpec;

        if (canScrollVertical()) {
            childHeightMeasureSpec = getPaddingTop();
            childHeightMeasureSpec = getPaddingBottom() + childHeightMeasureSpec;
            childHeightMeasureSpec = Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - childHeightMeasureSpec);
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightMeasureSpec, MeasureSpec.UNSPECIFIED);
        } else {
            childHeightMeasureSpec = getPaddingTop();
            childHeightMeasureSpec = getPaddingBottom() + childHeightMeasureSpec;
            childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                    childHeightMeasureSpec, lp.height);
        }

        if (canScrollHorizontal()) {
            childWidthMeasureSpec = getPaddingLeft();
            childWidthMeasureSpec = getPaddingRight() + childWidthMeasureSpec;
            childWidthMeasureSpec = Math.max(0, MeasureSpec.getSize(parentWidthMeasureSpec) - childWidthMeasureSpec);
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthMeasureSpec, MeasureSpec.UNSPECIFIED);
        } else {
            childWidthMeasureSpec = getPaddingLeft();
            childWidthMeasureSpec = getPaddingRight() + childWidthMeasureSpec;
            childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, childWidthMeasureSpec, lp.width);
        }
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Same rule as measureChild, but margins and the space already used are also removed from the
     * hint. Example: width 1000, padding 10 + 10, margins 5 + 5 and widthUsed 0 give an unbounded
     * width hint of 970.
     */
    public void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int childHeightMeasureSpec;
        int childWidthMeasureSpec;
        if (canScrollVertical()) {
            childHeightMeasureSpec = getPaddingTop();
            childHeightMeasureSpec = getPaddingBottom() + childHeightMeasureSpec + lp.topMargin + lp.bottomMargin + heightUsed;
            childHeightMeasureSpec = Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - childHeightMeasureSpec);
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightMeasureSpec, MeasureSpec.UNSPECIFIED);
        } else {
            childHeightMeasureSpec = getPaddingTop();
            childHeightMeasureSpec = getPaddingBottom() + childHeightMeasureSpec + lp.topMargin + lp.bottomMargin + heightUsed;
            childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec,
                    childHeightMeasureSpec, lp.height);
        }

        if (canScrollHorizontal()) {
            childWidthMeasureSpec = getPaddingLeft();
            childWidthMeasureSpec = getPaddingRight() + childWidthMeasureSpec + lp.leftMargin + lp.rightMargin + widthUsed;

            childWidthMeasureSpec = Math.max(0, MeasureSpec.getSize(parentWidthMeasureSpec) - childWidthMeasureSpec);
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthMeasureSpec, MeasureSpec.UNSPECIFIED);
        } else {
            childWidthMeasureSpec = getPaddingLeft();
            childWidthMeasureSpec = getPaddingRight() + childWidthMeasureSpec + lp.leftMargin + lp.rightMargin + widthUsed;
            childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, childWidthMeasureSpec, lp.width);
        }
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Applies a position computed by overScrollBy. While the scroller is running, both axes are
     * set directly, and if either axis was clamped a spring-back toward the range starts. When the
     * scroller is idle, as during a touch drag, only the locked drag axis moves through the parent
     * scrollTo, and the vertical scroll bar is hidden during horizontal drags. Scroll bars are
     * awakened in every case.
     */
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if(!this.scroller.isFinished()) {
            int oldX = this.getScrollX();
            int oldY = this.getScrollY();
            this.setScrollX(scrollX);
            this.setScrollY(scrollY);
            this.onScrollChanged(this.getScrollX(), this.getScrollY(), oldX, oldY);
            if(clampedX || clampedY) {
                this.scroller.springBack(this.getScrollX(), this.getScrollY(), 0, this.getScrollRangeX(), 0, this.getScrollRangeY());
            }
        } else if (scrollDirection == HORIZONTAL) {
            setVerticalScrollBarEnabled(false);
            super.scrollTo(scrollX, getScrollY());
        } else if (scrollDirection == VERTICAL) {
            setVerticalScrollBarEnabled(true);
            super.scrollTo(getScrollX(), scrollY);
        }
        awakenScrollBars();
    }

    /**
     * Computes and applies the new position for a drag or scroller step, returning true if an axis
     * hit its overscroll limit. Overscroll is allowed only on axes that orientationMode enables,
     * because getOverScrollMode always reports OVER_SCROLL_ALWAYS. During a drag, a position
     * outside the range moves by the delta divided by a damping factor from OverScrollDamping,
     * based on the distance past the edge and the limit. Finally each axis is clamped to
     * -max..range+max. Example: range 2000 with a limit of 600 clamps 2700 to 2600 and reports
     * true.
     */
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        final int overScrollMode = getOverScrollMode();
        final boolean canScrollHorizontal = computeHorizontalScrollRange() > computeHorizontalScrollExtent();
        final boolean canScrollVertical = computeVerticalScrollRange() > computeVerticalScrollExtent();
        final boolean overScrollHorizontal = (overScrollMode == OVER_SCROLL_ALWAYS
                || (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollHorizontal)) && canScrollHorizontal();
        final boolean overScrollVertical = (overScrollMode == OVER_SCROLL_ALWAYS
                || (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollVertical)) && canScrollVertical();

        int newScrollX = scrollX + deltaX;
        int newScrollY = scrollY + deltaY;

        // An axis that may not overscroll gets a zero limit, which pins it to 0..range.
        if (!overScrollVertical) {
            maxOverScrollY = 0;
        }
        if (!overScrollHorizontal) {
            maxOverScrollX = 0;
        }

        final int bottom = scrollRangeY + maxOverScrollY;
        final int right = scrollRangeX + maxOverScrollX;

        final int top = -maxOverScrollY;
        // While dragging, an axis already at or past its outer limit holds its position; the
        // damping step below then replaces the held value whenever the position is outside the
        // range.
        if (scrollY <= top || scrollY >= bottom) {
            if (dragging) {
                newScrollY = scrollY;
            }
        }
        final int left = -maxOverScrollX;
        if (scrollX <= left || scrollX >= right) {
            if (dragging) {
                newScrollX = scrollX;
            }
        }

        // While dragging past an edge, the movement is damped by the overscroll already applied
        if (scrollY < 0 || scrollY > scrollRangeY) {
            // The check on bottom being above zero leaves the damping out when both the range and
            // the limit are 0.
            if (dragging && bottom > 0) {
                newScrollY = scrollY + (int) (deltaY / OverScrollDamping.getDampingFactor(scrollY > 0 ? scrollY - scrollRangeY : -scrollY,maxOverScrollY));
            }
        }
        if (scrollX < 0 || scrollX > scrollRangeX) {
            if (dragging && right > 0) {
                newScrollX = scrollX + (int) (deltaX / OverScrollDamping.getDampingFactor(scrollX > 0 ? scrollX - scrollRangeX : -scrollX,maxOverScrollX));
            }
        }

        boolean clampedX = false;
        if (newScrollX > right) {
            newScrollX = right;
            clampedX = true;
        } else if (newScrollX < left) {
            newScrollX = left;
            clampedX = true;
        }

        boolean clampedY = false;
        if (newScrollY > bottom) {
            newScrollY = bottom;
            clampedY = true;
        } else if (newScrollY < top) {
            newScrollY = top;
            clampedY = true;
        }

        onOverScrolled(newScrollX, newScrollY, clampedX, clampedY);
        return clampedX || clampedY;
    }

    /**
     * Clears all four edge flags; run both before fling records new flags and by resetEdgeRunnable
     * after the delay.
     */
    public void resetEdgeFlags() {
        overscrolledLeft = false;
        overscrolledRight = false;
        overscrolledTop = false;
        overscrolledBottom = false;
    }

    /**
     * VERTICAL or BOTH; any other stored value disables unbounded measuring and overscroll on Y.
     */
    private boolean canScrollVertical() {
        return this.orientationMode == VERTICAL || this.orientationMode == BOTH;
    }

    private boolean canScrollHorizontal(){
        return this.orientationMode == HORIZONTAL || this.orientationMode == BOTH;
    }

    /**
     * How far the content can scroll horizontally: child width minus the padded view width, never
     * negative, and 0 with no child. Example: a 1500 px child in a 1000 px view with 10 px side
     * padding gives 1500 - 980 = 520.
     */
    public int getScrollRangeX() {
        int scrollRangeX = 0;
        if(this.getChildCount() > 0) {
            View child = this.getChildAt(0);
            scrollRangeX = Math.max(0, child.getWidth() - (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()));
        }
        return scrollRangeX;
    }

    /**
     * Vertical version of the same rule. Example: a 3000 px child in a 1000 px view with no
     * padding gives 2000.
     */
    public int getScrollRangeY() {
        int scrollRangeY = 0;
        if(this.getChildCount() > 0) {
            View child = this.getChildAt(0);
            scrollRangeY = Math.max(0, child.getHeight() - (this.getHeight() - this.getPaddingBottom() - this.getPaddingTop()));
        }
        return scrollRangeY;
    }

    /**
     * Total scroll-bar range. It is the child's bottom, enlarged by any overscroll beyond either
     * end so the thumb shrinks while the content is pulled past an edge. Example: child bottom
     * 3000, content height 1000, maxY 2000 and scrollY 2300 give 3300. With no child it returns
     * the content height.
     */
    public int computeVerticalScrollRange() {
        int count = this.getChildCount();
        int contentHeight = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
        if(count == 0) {
            return contentHeight;
        } else {
            int scrollRange = this.getChildAt(0).getBottom();
            int scrollY = this.getScrollY();
            int maxY = Math.max(0, scrollRange - contentHeight);
            if (scrollY < 0) {
                scrollRange -= scrollY;
            } else if (scrollY > maxY) {
                scrollRange += scrollY - maxY;
            }

            return scrollRange;
        }
    }

    /**
     * Negative offsets from overscroll above the top are reported as 0, so the thumb stays at the
     * top edge.
     */
    public int computeVerticalScrollOffset() {
        return Math.max(0, super.computeVerticalScrollOffset());
    }

    /**
     * velocity is signed along the scroll axis, so callers pass the negated finger velocity. A
     * horizontal fling that starts outside the range records the edge flags and runs a plain fling
     * with half the width as overscroll. A horizontal fling inside the range instead becomes a
     * positioning fling using the snap settings. A vertical fling always runs a plain fling with
     * half the height as overscroll, after recording the edge flags if it starts out of range.
     */
    public void fling(int velocity) {
        if(this.getChildCount() > 0) {
            int height = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
            int width = this.getWidth() - this.getPaddingRight() - this.getPaddingLeft();
            int bottom = this.getChildAt(0).getHeight();
            int right = this.getChildAt(0).getWidth();
            //初始化OverScroller，结束时回弹效果
            if (scrollDirection == HORIZONTAL) {
                if (getScrollX() < 0 || getScrollX() > getScrollRangeX()) {
                    resetEdgeFlags();
                    overscrolledLeft = getScrollX() < 0;
                    overscrolledRight = getScrollX() > getScrollRangeX();
                    postDelayed(resetEdgeRunnable, RESET_DELAY_MS);
                    this.scroller.fling(getScrollX(), getScrollY(), velocity, 0, 0, Math.max(0, right - width), 0, Math.max(0, bottom - height), width / 2, 0);
                } else {
                    this.scroller.setSplineFlingDistanceFriction(0.03f);
                    this.scroller.setScrollingPositioningConfig(90.0f, 20.0f);
                    this.scroller.startScrollingPositioningX(getScrollX(), velocity, right / SNAP_DISTANCE_STEP, 0, Math.max(0, right - width), width / 2);
                }
            } else {
                if (getScrollY() < 0 || getScrollY() > getScrollRangeY()) {
                    resetEdgeFlags();
                    overscrolledTop = getScrollY() < 0;
                    overscrolledBottom = getScrollY() > getScrollRangeY();
                    postDelayed(resetEdgeRunnable, RESET_DELAY_MS);
                }
                this.scroller.fling(getScrollX(), getScrollY(), 0, velocity, 0, Math.max(0, right - width), 0, Math.max(0, bottom - height), 0, height / 2);
            }
            this.postInvalidateOnAnimation();
        }
    }

    /**
     * Vertical counterpart of startHorizontalSnap: the caller's height value is passed as the
     * third argument, with the range 0..maximum scroll Y and half the padded height.
     */
    public void startVerticalSnap(int height) {
        if(this.getChildCount() > 0) {
            int visibleHeight = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
            int bottom = this.getChildAt(0).getHeight();
            this.scroller.setSplineFlingDistanceFriction(0.03f);
            this.scroller.setScrollingPositioningConfig(90.0f, 20.0f);
            this.scroller.startScrollingPositioningY(this.getScrollY(), SNAP_DISTANCE_STEP, height, 0, Math.max(0, bottom - visibleHeight), visibleHeight / 2);
            this.postInvalidateOnAnimation();
        }
    }

    /**
     * Reports OVER_SCROLL_ALWAYS whatever setOverScrollMode stored, so overScrollBy allows
     * overscroll purely by orientationMode.
     */
    public int getOverScrollMode() {
        return View.OVER_SCROLL_ALWAYS;
    }

    /**
     * While a layout is pending, child positions may be stale, so the focused view is remembered
     * and scrolled to in onLayout instead of now.
     */
    public void requestChildFocus(View child, View focused) {
        if(!this.layoutPending) {
            this.scrollToChild(focused);
        } else {
            this.pendingFocusChild = focused;
        }

        super.requestChildFocus(child, focused);
    }

    /**
     * Forward scrolls one padded viewport down, capped at the range; backward scrolls one up,
     * capped at 0. Example: scrollY 1500, viewport 1000 and range 2000 give a target of 2000. Both
     * return false when already at the limit, so the caller knows nothing moved. The action
     * parameter is reused to hold the target Y.
     */
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if(super.performAccessibilityAction(action, arguments)) {
            return true;
        } else if(!this.isEnabled()) {
            return false;
        } else {
            switch(action) {
                case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                    int forwardViewportHeight = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
                    action = Math.min(this.getScrollY() + forwardViewportHeight, this.getScrollRangeY());
                    if(action != this.getScrollY()) {
                        this.smoothScrollTo(0, action);
                        return true;

                    }
                    return false;
                case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                    int backwardViewportHeight = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
                    action = Math.max(this.getScrollY() - backwardViewportHeight, 0);
                    if(action != this.getScrollY()) {
                        this.smoothScrollTo(0, action);
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * The rectangle arrives in the child's coordinates and is shifted by the child's position,
     * minus the child's own scroll, into this view's content coordinates before computeScrollDelta
     * runs.
     */
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        rectangle.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
        return this.scrollRectIntoView(rectangle, immediate);
    }

    /**
     * When a child takes over the gesture, the samples collected so far are dropped, so a later
     * fling does not use stale velocity.
     */
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if(disallowIntercept) {
            this.recycleVelocityTracker();
        }

        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Runs after FrameLayout places the child. It first scrolls to a focus change that was
     * deferred, as long as that view is still inside this one. Before the first completed layout
     * it applies any restored scroll Y and clamps it to 0..excess. Example: a 3000 px measured
     * child in a 1000 px view gives excess 2000, so a saved 2500 becomes 2000. It then sets the
     * overscroll limit to a third of the size and the overfling limit to half of that, for example
     * 600 and 300 for a height of 1800.
     */
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.layoutPending = false;
        if(this.pendingFocusChild != null && isViewDescendant(this.pendingFocusChild, this)) {
            this.scrollToChild(this.pendingFocusChild);
        }

        this.pendingFocusChild = null;
        int height = 0;
        if(!this.isLaidOut()) {
            if(this.savedState != null) {
                this.setScrollY(this.savedState.scrollPosition);
                this.savedState = null;
            }

            if(this.getChildCount() > 0) {
                height = this.getChildAt(0).getMeasuredHeight();
            }
            int excess = height - (b - t - this.getPaddingBottom() - this.getPaddingTop());
            height = Math.max(0, excess);
            if(this.getScrollY() > height) {
                this.setScrollY(height);
            }else if(this.getScrollY() < 0){
                this.setScrollY(0);
            }
        }
        // Reset on every layout, so the ViewConfiguration values from initScrollView only apply
        // before the first layout.
        overflingDistanceY = (overscrollDistanceY = (b - t) / 3) / 2;
        overflingDistanceX = (overscrollDistanceX = (r - l) / 3) / 2;

        VivoLog.d(TAG,"onLayout " + l + "," + t + "," +r + "," + (b) + "mOverscrollDistance = " + overscrollDistanceY + ";mOverflingDistance = "+ overflingDistanceY);
        this.scrollTo(this.getScrollX(), this.getScrollY());
    }

    /**
     * If focus sat inside the old visible height, the view scrolls after a resize so that focused
     * view stays visible.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        View currentFocused = this.findFocus();
        if(currentFocused != null && this != currentFocused && this.isViewWithinBounds(currentFocused, 0, oldh)) {
            currentFocused.getDrawingRect(this.tempRect);
            this.offsetDescendantRectToMyCoords(currentFocused, this.tempRect);
            int delta = this.computeScrollDelta(this.tempRect);
            this.scrollByAmount(delta);
        }
    }

    /**
     * Marks the layout as pending before passing the request on, so requestChildFocus holds off
     * until onLayout clears it.
     */
    public void requestLayout() {
        this.layoutPending = true;
        super.requestLayout();
    }

    /**
     * Skips the call when there is no child or the position is unchanged; no clamping is done, so
     * overscrolled positions pass through.
     */
    public void scrollTo(int x, int y) {
        if(this.getChildCount() > 0 && (x != this.getScrollX() || y != this.getScrollY())) {
            super.scrollTo(x, y);
        }
    }

    /**
     * Only a real change triggers a relayout.
     */
    public void setFillViewport(boolean fillViewport) {
        if(fillViewport != this.fillViewport) {
            this.fillViewport = fillViewport;
            this.requestLayout();
        }
    }

    /**
     * Apps targeting API 18 or lower keep the plain saved state; newer ones expect the
     * ScrollSavedState written by onSaveInstanceState. Its scroll Y is held in savedState and
     * applied by onLayout, so a layout is requested here.
     */
    public void onRestoreInstanceState(Parcelable state) {
        if(this.getContext().getApplicationInfo().targetSdkVersion <= 18) {
            super.onRestoreInstanceState(state);
        } else {
            ScrollSavedState savedState = (ScrollSavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            this.savedState = savedState;
            this.requestLayout();
        }
    }

    /**
     * Saves the vertical position only, under the same API 18 rule as onRestoreInstanceState, so
     * both sides agree on the state type.
     */
    public Parcelable onSaveInstanceState() {
        if(this.getContext().getApplicationInfo().targetSdkVersion <= 18) {
            return super.onSaveInstanceState();
        } else {
            Parcelable superState = super.onSaveInstanceState();
            ScrollSavedState state = new ScrollSavedState(superState);
            state.scrollPosition = this.getScrollY();
            return state;
        }
    }

    public boolean isFillViewport() {
        return this.fillViewport;
    }

    public boolean isSmoothScrollingEnabled() {
        return this.smoothScrollingEnabled;
    }

    public void setSmoothScrollingEnabled(boolean smoothScrollingEnabled) {
        this.smoothScrollingEnabled = smoothScrollingEnabled;
    }

    /**
     * Forward and backward are mapped to down and up, since the search works on geometry. A
     * candidate that lies entirely outside the viewport is refused, so focus entering this view
     * never lands on a child the user cannot see.
     */
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if(direction == View.FOCUS_FORWARD) {
            direction = View.FOCUS_DOWN;
        } else if(direction == View.FOCUS_BACKWARD) {
            direction = View.FOCUS_UP;
        }

        View nextFocus;
        if(previouslyFocusedRect == null) {
            nextFocus = FocusFinder.getInstance().findNextFocus(this, (View) null, direction);
        } else {
            nextFocus = FocusFinder.getInstance().findNextFocusFromRect(this, previouslyFocusedRect, direction);
        }

        if(nextFocus == null) {
            return false;
        } else if(this.isViewOffscreen(nextFocus)) {
            return false;
        } else {
            return nextFocus.requestFocus(direction, previouslyFocusedRect);
        }
    }
    /**
     * Runs after the orientation attribute has been read. The touch slop and fling limits come
     * from ViewConfiguration, except that the minimum fling velocity is 1300 while SCROLL_MODE is
     * unspecified. The overscroll and overfling distances set here are replaced in every onLayout.
     */
    private void initScrollView() {
        this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // With nested scrolling disabled, the platform's nested-scroll dispatch calls return
        // false, so the nested-offset branches in onTouchEvent stay idle unless it is enabled
        // again.
        setNestedScrollingEnabled(false);
        ReboundOverScroller.setEnableFlywheel(false);
        this.scroller = new ReboundOverScroller(getContext());
        this.setFocusable(true);
        // This view takes focus only when no descendant wants it.
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        //允许绘制操作
        this.setWillNotDraw(false);
        ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        if (SCROLL_MODE == ORIENTATION_UNSPECIFIED)
            this.minFlingVelocity = 1300;
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        overscrollDistanceY = configuration.getScaledOverscrollDistance();
        overflingDistanceY = configuration.getScaledOverflingDistance();
        overscrollDistanceX = configuration.getScaledOverscrollDistance();
        overflingDistanceX = configuration.getScaledOverflingDistance();
    }

    /**
     * Handles the touch gesture and returns true for every event once a down has landed on a view
     * with a child. A down with no child returns false, so the gesture is not kept. A copy of each
     * event, shifted by the nested offsets, goes to the velocity tracker. Moves are turned into
     * scroll deltas on the locked axis, and release chooses between fling and spring-back.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        this.initVelocityTracker();
        this.velocityTracker.addMovement(ev);
        MotionEvent eventCopy = MotionEvent.obtain(ev);
        int eventAction = ev.getActionMasked();
        if (eventAction == MotionEvent.ACTION_DOWN) {
            this.offsetY = 0;
            this.offsetX = 0;
        }
        eventCopy.offsetLocation(offsetX, offsetY);
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN: {
                if(this.getChildCount() == 0) {
                    eventCopy.recycle();
                    return result;
                } else {
                    // A down while the scroller is still moving counts as a drag right away, and
                    // the animation is stopped so the finger takes over from the current position.
                    if(this.dragging = !this.scroller.isFinished()) {
                        this.getParent();
                    }

                    if(!this.scroller.isFinished()) {
                        this.scroller.abortAnimation();
                    }

                    this.lastMotionY = (int)ev.getY();
                    this.lastMotionX = (int)ev.getX();
                    this.activePointerId = ev.getPointerId(0);
                    this.startNestedScroll(SCROLL_AXIS_VERTICAL);
                    break;
                }
            }
            case MotionEvent.ACTION_MOVE: {
                int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == INVALID_POINTER_ID) {
                    VivoLog.e(TAG, "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    break;
                }
                final int x = (int)ev.getX(activePointerIndex);
                final int y = (int)ev.getY(activePointerIndex);
                int deltaX = lastMotionX - x;
                // Deltas are previous minus current position, so a finger moving up gives a
                // positive deltaY and scrolls toward larger Y.
                int deltaY = lastMotionY - y;
                if (dispatchNestedPreScroll(0, deltaY, nestedScrollConsumed, nestedScrollOffset)) {
                    deltaY -= nestedScrollConsumed[1];
                    eventCopy.offsetLocation(0, nestedScrollOffset[1]);
                    offsetY += nestedScrollOffset[1];
                }
                if(!dragging){
                    if(Math.abs(deltaY) > touchSlop || Math.abs(deltaX) > touchSlop){
                        getParent();
                        if (!directionLocked && !directionSet) {
                            scrollDirection = HORIZONTAL;
                            // Ties go to vertical, as in onInterceptTouchEvent.
                            if (Math.abs(deltaX) <= Math.abs(deltaY))
                                scrollDirection = VERTICAL;
                            directionLocked = true;
                        }

                        dragging = true;
                        if (edgeEffectPending) {
                            onDragStart();
                            edgeEffectPending = false;
                        }

                        onDirectionLocked(scrollDirection);

                        // The slop is removed from the first delta so the content does not jump by
                        // the distance the finger travelled before the drag was recognised.
                        // Example: slop 24 and deltaY 30 give 6; deltaY 20 in the other sign
                        // branch gives 0.
                        if (deltaX > 0) {
                            deltaX = Math.max(0, deltaX - touchSlop);
                        } else {
                            deltaX = Math.min(0, deltaX + touchSlop);
                        }
                        if (deltaY > 0) {
                            deltaY = Math.max(0, deltaY - touchSlop);
                        } else {
                            deltaY = Math.min(0, deltaY + touchSlop);
                        }
                    }
                }
                if(dragging){
                    lastMotionY = y;
                    lastMotionX = x;
                    getScrollX();
                    final int oldY = getScrollY();
                    final int rangeX = getScrollRangeX();
                    final int rangeY = getScrollRangeY();
                    getOverScrollMode();

                    boolean reachedEdge;
                    // Only the locked axis is passed on, with the other delta and position set to
                    // 0, so a drag never moves diagonally.
                    if (scrollDirection == HORIZONTAL) {
                        reachedEdge = this.overScrollBy(deltaX, 0, getScrollX(), 0, rangeX, 0, this.overscrollDistanceX, 0, true);
                    } else {
                        reachedEdge = this.overScrollBy(0, deltaY, 0, getScrollY(), 0, rangeY, 0, this.overscrollDistanceY, true);
                    }
                    if (reachedEdge) {
                        // 如果到边界则清除速度
                        velocityTracker.clear();
                    }

                    // Whatever part of deltaY the view did not consume is offered to a
                    // nested-scroll parent.
                    final int scrolledDeltaY = getScrollY() - oldY;
                    final int unconsumedY = deltaY - scrolledDeltaY;
                    if (dispatchNestedScroll(0, scrolledDeltaY, 0, unconsumedY, nestedScrollOffset)) {
                        lastMotionY -= nestedScrollOffset[1];
                        eventCopy.offsetLocation(0, nestedScrollOffset[1]);
                        offsetY += nestedScrollOffset[1];
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger takes over the gesture, so the last finger down drives the scroll.
                final int index = ev.getActionIndex();
                lastMotionY = (int)ev.getY(index);
                lastMotionX = (int)ev.getX(index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // After the handover, the last positions are re-read from the pointer that is now
                // active, so the next move measures from that finger.
                onSecondaryPointerUp(ev);
                lastMotionY = (int) ev.getY(ev.findPointerIndex(activePointerId));
                lastMotionX = (int) ev.getX(ev.findPointerIndex(activePointerId));
                break;
            }
            case MotionEvent.ACTION_UP: {
                if(dragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in pixels per second, capped at the maximum fling velocity.
                    // Example: a finger moving up at 2000 px/s gives -2000, and fling(2000)
                    // scrolls toward larger Y.
                    velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    final int initialVelocityY = (int) velocityTracker.getYVelocity(this.activePointerId);
                    final int initialVelocityX = (int) velocityTracker.getXVelocity(this.activePointerId);
                    if (this.getChildCount() > 0) {
                        // Horizontal releases always go to fling, which picks a snap or an edge
                        // fling; vertical releases fling only above minFlingVelocity and otherwise
                        // spring back into range.
                        if (scrollDirection == HORIZONTAL) {
                            this.fling(-initialVelocityX);
                        } else if (scrollDirection == VERTICAL) {
                            if (Math.abs(initialVelocityY) > minFlingVelocity) {
                                this.fling(-initialVelocityY);
                            } else {
                                if (this.scroller.springBack(this.getScrollX(), this.getScrollY(), 0, this.getScrollRangeX(), 0, this.getScrollRangeY())) {
                                    this.postInvalidateOnAnimation();
                                }
                            }
                        }
                    }
                    this.activePointerId = INVALID_POINTER_ID;
                    endDrag();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if(dragging && this.getChildCount() > 0) {
                    if(this.scroller.springBack(this.getScrollX(), this.getScrollY(), 0, this.getScrollRangeX(), 0, this.getScrollRangeY())) {
                        this.postInvalidateOnAnimation();
                    }
                    this.activePointerId = INVALID_POINTER_ID;
                    endDrag();
                }
                break;
            }
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(eventCopy);
        }
        eventCopy.recycle();
        return true;
    }

    /**
     * Ends the gesture: clears the drag and axis lock, calls the onDragEnd hook, then drops the
     * velocity tracker.
     */
    private void endDrag() {
        dragging = false;
        directionLocked = false;
        onDragEnd();
        recycleVelocityTracker();
    }

    /**
     * No relayout is requested here, so the new mode reaches measurement on the next layout pass;
     * overScrollBy uses it right away.
     */
    public void setOrientationMode(int orientationMode) {
        this.orientationMode = orientationMode;
    }

    /**
     * Sets edgeEffectPending, so true makes the next drag start call onDragStart again.
     */
    public void setScrollState(boolean edgeEffectPending) {
        this.edgeEffectPending = edgeEffectPending;
    }

    /**
     * Fixes the drag axis for every later gesture; nothing in this class clears directionSet
     * afterwards.
     */
    public void setScrollDirection(int direction) {
        this.scrollDirection = direction;
        this.directionSet = true;
    }

    /**
     * True while a touch drag is active, or from a down that caught a running scroller until the
     * gesture ends.
     */
    public boolean getDragState() {
        return this.dragging;
    }

    // True when the child is taller than the padded viewport
    private boolean canScroll() {
        boolean scrollable = false;
        View child = this.getChildAt(0);
        if(child != null) {
            int childHeight = child.getHeight();
            int height = this.getHeight();
            int paddingTop = this.getPaddingTop();
            if(height < this.getPaddingBottom() + (paddingTop + childHeight)) {
                scrollable = true;
            }
        }
        return scrollable;
    }

    /**
     * Parcelable state holding only the vertical scroll position; the Parcel constructor reads
     * fields in the same order writeToParcel writes them.
     */
    static class ScrollSavedState extends BaseSavedState {
        public int scrollPosition;
        /**
         * Required by Parcelable so the framework can rebuild this state from a Parcel.
         */
        public static final Creator<ScrollSavedState> CREATOR = new Creator<ScrollSavedState>() {
            public XYScrollView.ScrollSavedState createFromParcel(Parcel in) {
                return new XYScrollView.ScrollSavedState(in);
            }

            public XYScrollView.ScrollSavedState[] newArray(int size) {
                return new XYScrollView.ScrollSavedState[size];
            }
        };

        public ScrollSavedState(Parcelable superState) {
            super(superState);
        }

        public ScrollSavedState(Parcel source) {
            super(source);
            this.scrollPosition = source.readInt();
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.scrollPosition);
        }

        public String toString() {
            return "HorizontalScrollView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " scrollPosition=" + this.scrollPosition + "}";
        }
    }
}
