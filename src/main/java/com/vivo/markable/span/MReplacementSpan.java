/*
 * A replacement span that reserves room in a TextView's text for an external view held in a
 * HorizontalScrollView, and overlays that scroll view at the span's position. getSize reports the
 * view's measured width and deepens the line's ascent to fit its height. draw records the span's
 * bounds and, when they meet the TextView's visible area, wraps the TextView in a tagged
 * RelativeLayout once and then adds and positions the scroll view. handleScrollChange updates the
 * visible area and removes the scroll view once it goes off screen. release unwraps the TextView
 * again.
 */
package com.vivo.markable.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * MReplacement Span will keep a view data and render a view when require
 *
 */
public class MReplacementSpan extends ReplacementSpan {

    private final static String TAG = "MReplacementSpan";
    /**
     * Tag that marks the wrapper RelativeLayout. findWrapper and updateViewPosition recognise an
     * existing wrapper by it, so the TextView is wrapped only once.
     */
    private final static String MARKABLE_ROOT_TAG = "markable_root";
    /**
     * Sentinel meaning the visible rect has not been measured yet.
     */
    private static final Rect EMPTY_RECT = new Rect(-1, -1, -1, -1);

    /**
     * A copy of the sentinel, because localVisibleRect is later changed with set(), which must not
     * alter the shared static.
     */
    private Rect localVisibleRect = new Rect(EMPTY_RECT);
    private Rect bounds;
    /**
     * Held weakly; every method returns early once the TextView has been collected.
     */
    private WeakReference<TextView> targetRef;
    private HorizontalScrollView horizontalScrollView;
    private View view;

    public MReplacementSpan(TextView target, HorizontalScrollView scrollView, View view) {
        this.targetRef = new WeakReference<>(target);
        this.horizontalScrollView = scrollView;
        this.view = view;
        this.bounds = new Rect();
    }

    /**
     * Returns the target's parent when it is the tagged wrapper, else null.
     */
    private static ViewGroup findWrapper(View target) {
        return target.getParent() instanceof ViewGroup
                && MARKABLE_ROOT_TAG.equals(((View) target.getParent()).getTag())
                ? (ViewGroup) target.getParent() : null;
    }

    private void releaseSelf() {
        TextView target = targetRef.get();
        if (target == null) {
            return;
        }

        ViewGroup rootView = (ViewGroup) target.getRootView();
        if (rootView == null) {
            return;
        }
        ViewGroup parent = findWrapper(target);

        // The wrapper must exist and still be attached before anything is removed.
        if (parent == null || parent.getParent() == null) {
            return;
        }

        // Only the scroll view is removed; the wrapper and TextView stay, so a later draw or
        // scroll back into view re-adds it.
        if (parent.indexOfChild(horizontalScrollView) != -1) {
            parent.removeView(horizontalScrollView);
        }
    }

    private void updateViewPosition(TextView target, HorizontalScrollView scrollView, View view, int y) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }

        ViewGroup relativeLayout = MARKABLE_ROOT_TAG.equals(parent.getTag()) ? parent : null;
        if (relativeLayout == null) {
            // The wrapper takes the TextView's index and layout params in the old parent, so the
            // surrounding layout is unchanged. The TextView then moves inside it.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            relativeLayout = new RelativeLayout(target.getContext());
            parent.removeView(target);
            parent.addView(relativeLayout, index, layoutParams);
            relativeLayout.addView(target);
            relativeLayout.setTag(MARKABLE_ROOT_TAG);
        }

        // The scroll view (full width, wrapped height) and its content view are attached only on
        // the first visible pass.
        if (relativeLayout.indexOfChild(scrollView) == -1) {
            scrollView.setHorizontalScrollBarEnabled(true);
            relativeLayout.addView(scrollView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            if (scrollView.indexOfChild(view) == -1) {
                scrollView.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        if (relativeLayout.indexOfChild(scrollView) != -1) {
            // Moves the scroll view to the line top, over the blank space the span reserved in the
            // text.
            scrollView.setY(y);
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        // Bounds in the TextView's coordinates: x=0, top=120 and a 300x80 view give
        // (0,120,300,200).
        bounds.set((int) x, top, (int) (x + view.getMeasuredWidth()), top + view.getMeasuredHeight());

        TextView target = targetRef.get();
        if (target == null) {
            return;
        }

        // Only the first draw queries the visible rect itself; later values come from
        // handleScrollChange.
        if (EMPTY_RECT.equals(localVisibleRect)) {
            target.getLocalVisibleRect(localVisibleRect);
        }
        if (Rect.intersects(bounds, localVisibleRect)) {
            updateViewPosition(target, horizontalScrollView, view, top);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fontMetricsInt) {
        // Grows the line to fit the view. With ascent -30, top -35, descent 8 and view height 100:
        // oriToTop is 5, ascent becomes -92 and top -97. A view shorter than the line leaves the
        // ascent unchanged.
        if (fontMetricsInt != null) {
            int originAscent = fontMetricsInt.ascent;
            int oriToTop = originAscent - fontMetricsInt.top;
            fontMetricsInt.ascent = Math.min(originAscent, Math.min(fontMetricsInt.descent - view.getMeasuredHeight(), fontMetricsInt.descent));
            fontMetricsInt.top = fontMetricsInt.ascent - oriToTop;
        }
        // The view must be measured beforehand; an unmeasured view reports 0 and gets no room.
        return view.getMeasuredWidth();
    }

    /**
     * Adjust scroll changed
     *
     * @param visibleRect the currently visible area of the target view
     */
    public void handleScrollChange(Rect visibleRect) {
        TextView target = targetRef.get();
        if (target == null) {
            return;
        }
        localVisibleRect.set(visibleRect);
        if (!Rect.intersects(bounds, visibleRect)) {
            // Not intersects any more, release the scrollView
            releaseSelf();
        } else {
            // Uses the top recorded by the last draw.
            updateViewPosition(target, horizontalScrollView, view, bounds.top);
        }
    }

    /**
     * Reverses the wrapping: the wrapper is removed along with the scroll view, and the TextView
     * goes back to the wrapper's index with the wrapper's layout params.
     */
    public void release() {
        TextView target = targetRef.get();
        if (target == null) {
            return;
        }

        ViewGroup rootView = (ViewGroup) target.getRootView();
        if (rootView == null) {
            return;
        }
        ViewGroup relativeLayout = findWrapper(target);
        if (relativeLayout == null || relativeLayout.getParent() == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) relativeLayout.getParent();
        int index = parent.indexOfChild(relativeLayout);
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        parent.removeView(relativeLayout);
        // The TextView is detached from the wrapper first, because a view can have only one
        // parent.
        if (target.getParent() != null) {
            ((ViewGroup) target.getParent()).removeView(target);
            parent.addView(target, index, layoutParams);
        }
    }
}
