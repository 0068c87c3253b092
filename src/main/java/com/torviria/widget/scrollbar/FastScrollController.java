/*
 * Draws a rounded thumb on the target view's overlay and, when the view is a RecyclerView,
 * receives its touches through an item touch listener so the thumb can be dragged. Building the
 * controller attaches it at once: the thumb drawable joins the overlay, a scroll listener redraws
 * it, and a layout listener resizes it to the view. Each draw recomputes the thumb from the view's
 * vertical scroll range, extent and offset, which are read through cached reflection on View, and
 * then applies insets, offsets and overscroll. Dragging maps the thumb's position back to a scroll
 * offset. release undoes attach, and the attached flag lets each of them run only once.
 */
package com.torviria.widget.scrollbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;

/**
 * The fast scroll bar of a scrolling view. A thin thumb is drawn on the view's overlay at the
 * view's end edge; its length is the visible share of the content and its place the scrolled
 * share. When fast scrolling is enabled, the thumb can be dragged to scroll the content.
 * Overscroll squeezes the thumb against the end of the track.
 */
public class FastScrollController {

    private static final int DEFAULT_COLOR = 0x4D000000;
    private static final float THUMB_WIDTH_DP = 3f;
    private static final float FAST_THUMB_WIDTH_DP = 6f;
    private static final float MIN_THUMB_DP = 24f;
    private static final float EDGE_MARGIN_DP = 2f;
    private static final float TOUCH_WIDTH_DP = 24f;

    /**
     * Shared by all instances and looked up lazily on first use; a failed lookup leaves the field
     * null, so call yields 0 and the lookup is tried again on the next use.
     */
    private static Method sOffset;
    private static Method sRange;
    private static Method sExtent;

    private final View target;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();
    private final ThumbDrawable drawable = new ThumbDrawable();
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::invalidate;
    private final View.OnLayoutChangeListener layoutListener =
            (v, l, t, r, b, ol, ot, or, ob) -> updateScrollBar();
    private RecyclerView.OnItemTouchListener itemTouchListener;

    private final int insetLeft;
    private final int insetTop;
    private final int insetRight;
    private final int insetBottom;
    private int topOffset;
    private int bottomOffset;
    private int offsetX;
    private int offsetY;
    private float overScroll;

    /**
     * Both bars start disabled, so nothing is drawn or draggable until one of them is enabled; the
     * two show flags start true.
     */
    private boolean scrollBarEnabled;
    private boolean scrollBarShow = true;
    private boolean fastScrollEnabled;
    private boolean fastScrollShow = true;
    private boolean alwaysVisible;
    private boolean editing;
    private boolean textPopupEnabled;
    private int popupAnimationDelta;

    private boolean dragging;
    private float dragStartY;
    /**
     * The thumb top in view coordinates, with the scroll removed, as it was at ACTION_DOWN; the
     * drag moves it by the finger's vertical travel since then.
     */
    private float dragStartThumbTop;
    private boolean attached;

    FastScrollController(FastScrollBuilder builder) {
        target = builder.target;
        density = target.getResources().getDisplayMetrics().density;
        insetLeft = builder.insetLeft;
        insetTop = builder.insetTop;
        insetRight = builder.insetRight;
        insetBottom = builder.insetBottom;
        paint.setColor(DEFAULT_COLOR);
        attach();
    }

    private void attach() {
        if (attached) {
            return;
        }
        attached = true;
        target.getOverlay().add(drawable);
        target.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        target.addOnLayoutChangeListener(layoutListener);
        if (target instanceof RecyclerView) {
            // A list hands its touches to the bar first, so a drag on the thumb scrolls the list.
            itemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    return FastScrollController.this.onTouchEvent(e);
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    FastScrollController.this.onTouchEvent(e);
                }
            };
            ((RecyclerView) target).addOnItemTouchListener(itemTouchListener);
        }
        // Sizes the drawable to the view right away; before the first layout the size is 0, and
        // the layout listener corrects it later.
        updateScrollBar();
    }

    public void setScrollBarEnabled(boolean enabled) {
        scrollBarEnabled = enabled;
        invalidate();
    }

    public void setScrollBarShow(boolean show) {
        scrollBarShow = show;
        invalidate();
    }

    public void setFastScrollBarEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        invalidate();
    }

    public void setFastScrollBarShow(boolean show) {
        fastScrollShow = show;
        invalidate();
    }

    /** Keeps the bar shown even while the content fits the view. */
    public void setAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible;
        invalidate();
    }

    /** While editing, the thumb cannot be dragged. */
    public void setEditingMode(boolean editing) {
        this.editing = editing;
        if (editing) {
            // A drag in progress is dropped so that a later ACTION_MOVE does not scroll; editing
            // also narrows the thumb, because computeThumb uses the wide width only when not
            // editing.
            dragging = false;
        }
        invalidate();
    }

    public void setScrollBarColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextPopupViewEnabled(boolean enabled) {
        textPopupEnabled = enabled;
    }

    public void setPopupViewAnimationDelta(int delta) {
        popupAnimationDelta = delta;
    }

    /** Space kept free above and below the track (a title bar, a bottom bar). */
    public void setTrackOffsets(int top, int bottom) {
        topOffset = top;
        bottomOffset = bottom;
        invalidate();
    }

    /** Moves the bar away from the end edge by x and down by y. */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        invalidate();
    }

    public void setOverScrollOffset(float offset) {
        overScroll = offset;
        invalidate();
    }

    public void resetOverScroll() {
        setOverScrollOffset(0f);
    }

    public void handleConfigurationChanged() {
        // Ends any drag, because the thumb is about to be recomputed for the view's new size.
        dragging = false;
        updateScrollBar();
    }

    /** Recomputes the drawable's bounds from the view's size and redraws the bar. */
    public void updateScrollBar() {
        drawable.setBounds(0, 0, target.getWidth(), target.getHeight());
        invalidate();
    }

    /** Detaches the bar from the view. */
    public void release() {
        if (!attached) {
            return;
        }
        attached = false;
        target.getOverlay().remove(drawable);
        ViewTreeObserver observer = target.getViewTreeObserver();
        // Removing a listener from a ViewTreeObserver that is no longer alive throws
        // IllegalStateException, so the scroll listener is removed only from a live one.
        if (observer.isAlive()) {
            observer.removeOnScrollChangedListener(scrollListener);
        }
        target.removeOnLayoutChangeListener(layoutListener);
        if (itemTouchListener != null) {
            ((RecyclerView) target).removeOnItemTouchListener(itemTouchListener);
            itemTouchListener = null;
        }
    }

    /** Drags the thumb. Returns true while the gesture belongs to the bar. */
    public boolean onTouchEvent(MotionEvent event) {
        // While editing, or while both bars are hidden, every event goes back to the view and any
        // drag ends.
        if (editing || !isVisible()) {
            dragging = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // computeThumb refreshes the thumb rectangle first, so the hit test uses the
                // current scroll values rather than those of the last draw.
                if (computeThumb() && hitsThumb(event.getX(), event.getY())) {
                    dragging = true;
                    dragStartY = event.getY();
                    dragStartThumbTop = thumb.top - target.getScrollY();
                    if (target.getParent() != null) {
                        // Stops parent containers from taking over the gesture once the drag has
                        // started.
                        target.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // For a RecyclerView, returning true from onInterceptTouchEvent makes it route
                    // the rest of the gesture to the listener's onTouchEvent.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragTo(dragStartThumbTop + event.getY() - dragStartY);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    invalidate();
                    return true;
                }
                return false;
            default:
                // Other actions, such as a second pointer going down, are claimed only while a
                // drag is running.
                return dragging;
        }
    }

    private boolean isVisible() {
        return (scrollBarEnabled && scrollBarShow) || (fastScrollEnabled && fastScrollShow);
    }

    private boolean hitsThumb(float x, float y) {
        float touch = TOUCH_WIDTH_DP * density;
        boolean rtl = target.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        float sx = x + target.getScrollX();
        float sy = y + target.getScrollY();
        // The touch strip is 24dp wide and measured from the thumb's outer side inward, so in
        // left-to-right layout any x from thumb.right minus 24dp to the view's edge counts;
        // vertically the thumb grows by 12dp above and below. The touch point gets the same scroll
        // shift that computeThumb adds to the thumb.
        boolean inX = rtl ? sx <= thumb.left + touch : sx >= thumb.right - touch;
        return inX && sy >= thumb.top - touch / 2 && sy <= thumb.bottom + touch / 2;
    }

    private void dragTo(float thumbTop) {
        int range = call(sRange(), target);
        int extent = call(sExtent(), target);
        int offset = call(sOffset(), target);
        float trackTop = trackTop();
        float free = trackBottom() - trackTop - thumb.height();
        // When the track has no free room or there is nothing to scroll, the content stays where
        // it is.
        if (free <= 0 || range <= extent) {
            return;
        }
        // Example: with a track from 0 to 1000 and a thumb 250 long, free is 750; a thumb top of
        // 375 gives 0.5, and with range 4000 and extent 1000 the wanted offset is 1500. A thumb
        // dragged above the track clamps to 0.
        float fraction = Math.max(0f, Math.min(1f, (thumbTop - trackTop) / free));
        int wanted = Math.round(fraction * (range - extent));
        int delta = wanted - offset;
        if (delta != 0) {
            // A list scrolls its items through scrollListBy; any other view moves its own scroll
            // position with scrollBy.
            if (target instanceof AbsListView) {
                ((AbsListView) target).scrollListBy(delta);
            } else {
                target.scrollBy(0, delta);
            }
        }
        invalidate();
    }

    private float trackTop() {
        // offsetY shifts both ends of the track, so the track keeps its length and only moves
        // down.
        return insetTop + topOffset + offsetY;
    }

    private float trackBottom() {
        return target.getHeight() - insetBottom - bottomOffset + offsetY;
    }

    /** Places the thumb in view coordinates; false when there is nothing to scroll. */
    private boolean computeThumb() {
        int range = call(sRange(), target);
        int extent = call(sExtent(), target);
        int offset = call(sOffset(), target);
        float trackTop = trackTop();
        float trackLength = trackBottom() - trackTop;
        // With alwaysVisible, content that fits still gets a thumb that fills the whole track; a
        // range of 0, which is also what call returns when reflection fails, never gets one.
        if (trackLength <= 0 || (range <= extent && !alwaysVisible) || range <= 0) {
            return false;
        }
        // Worked numbers at density 2 with a 1000px track: range 4000, extent 1000 and offset 1500
        // give a length of max(48, 250) = 250 and a top of 750 * 1500 / 3000 = 375.
        float length = range <= extent ? trackLength
                : Math.max(MIN_THUMB_DP * density, trackLength * extent / range);
        length = Math.min(length, trackLength);
        float top = range <= extent ? trackTop
                : trackTop + (trackLength - length) * offset / (float) (range - extent);
        // Overscroll squeezes the thumb against the end it was pulled past.
        float squeeze = Math.min(Math.abs(overScroll), length - MIN_THUMB_DP * density / 2);
        // The squeeze is capped so that at least 12dp of thumb remains. With the numbers above, an
        // overScroll of -100 gives length 150 and top 475, keeping the bottom at 625. A thumb
        // already shorter than 12dp gets a negative cap and is left unsqueezed.
        if (squeeze > 0) {
            length -= squeeze;
            if (overScroll < 0) {
                top += squeeze;
            }
        }
        boolean fast = fastScrollEnabled && fastScrollShow && !editing;
        float width = (fast ? FAST_THUMB_WIDTH_DP : THUMB_WIDTH_DP) * density;
        // offsetX widens the 2dp gap from the end edge; in right-to-left layout the thumb sits on
        // the left side, measured from insetLeft.
        float margin = EDGE_MARGIN_DP * density + offsetX;
        boolean rtl = target.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        float left = rtl ? insetLeft + margin : target.getWidth() - insetRight - margin - width;
        thumb.set(left, top, left + width, top + length);
        // The thumb is stored shifted by the scroll position; hitsThumb and ACTION_DOWN add or
        // remove the same shift, so these three places must change together.
        thumb.offset(target.getScrollX(), target.getScrollY());
        return true;
    }

    private void invalidate() {
        // Every setter ends here; the thumb itself is recomputed only when draw runs.
        drawable.invalidateSelf();
        target.invalidate();
    }

    private static Method sOffset() {
        if (sOffset == null) {
            sOffset = method("computeVerticalScrollOffset");
        }
        return sOffset;
    }

    private static Method sRange() {
        if (sRange == null) {
            sRange = method("computeVerticalScrollRange");
        }
        return sRange;
    }

    private static Method sExtent() {
        if (sExtent == null) {
            sExtent = method("computeVerticalScrollExtent");
        }
        return sExtent;
    }

    private static Method method(String name) {
        try {
            // The three compute methods are protected on View; a Method taken from View still
            // dispatches to a subclass override, such as RecyclerView's, when invoked.
            Method m = View.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static int call(Method method, View view) {
        if (method == null) {
            return 0;
        }
        try {
            // Any failure to invoke yields 0, which computeThumb treats as nothing to scroll.
            return (Integer) method.invoke(view);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    private final class ThumbDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            if (!isVisible() || !computeThumb()) {
                return;
            }
            // Using half the width as the corner radius gives the thumb fully rounded ends.
            float radius = thumb.width() / 2;
            canvas.drawRoundRect(thumb, radius, radius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Setting alpha on the paint replaces the alpha of the current color, and a later
            // setScrollBarColor replaces it again.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
