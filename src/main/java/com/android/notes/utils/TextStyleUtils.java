package com.android.notes.utils;

import android.graphics.Rect;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

/**
 * Scrolling an edit text to a text offset: building its layout when there is none yet, the
 * rectangle of the line at an offset, the scroll that brings it into view, and a smooth scroll of
 * the enclosing scroll view to the selection.
 */
public class TextStyleUtils {
    /** Duration of an animated scroll of the text, in ms. */
    private static final int SCROLL_DURATION = 250;

    public static int getScrollDuration() {
        return SCROLL_DURATION;
    }

    /** Lays the text out at the view's width when the view has no layout yet. */
    public static void ensureLayout(TextView textView) {
        if (textView == null || textView.getLayout() != null) {
            return;
        }
        int width = textView.getWidth() > 0 ? textView.getWidth() : textView.getMeasuredWidth();
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public static void assumeLayout(TextView textView) {
        ensureLayout(textView);
    }

    /** The vendor text features (word prediction, smart punctuation) are absent; nothing to switch. */
    public static void setTextFeatureEnabled(TextView textView, boolean enabled) {
    }

    /**
     * The rectangle of the line at offset, in the view's coordinates: from the line's top (less
     * extraTop) to its bottom (plus extraBottom, and heightRatio of one more line height), at the
     * caret's horizontal position.
     */
    private static void lineRect(Rect out, TextView textView, int offset, float heightRatio, int extraTop,
            int extraBottom) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            out.setEmpty();
            return;
        }
        int line = layout.getLineForOffset(Math.max(0, Math.min(offset, textView.length())));
        int top = layout.getLineTop(line);
        int bottom = layout.getLineBottom(line);
        int x = (int) layout.getPrimaryHorizontal(Math.max(0, Math.min(offset, textView.length())));
        int extra = (int) ((bottom - top) * heightRatio);
        int paddingLeft = textView.getCompoundPaddingLeft();
        int paddingTop = textView.getExtendedPaddingTop();
        out.set(x + paddingLeft, top + paddingTop - extraTop, x + paddingLeft + 1,
                bottom + paddingTop + extraBottom + extra);
    }

    /**
     * The rectangle to bring on screen for the caret at offset (into holder.rect). Lines below
     * the caret that must also show are given as extraLine line heights.
     */
    public static void computeCursorRect(RectHolder holder, TextView textView, int offset, float heightRatio,
            boolean setDeferScroll, int left, int top, int paddingBottom, int extraLine) {
        Layout layout = textView.getLayout();
        int lineHeight = layout == null || layout.getLineCount() == 0 ? 0 : layout.getLineBottom(0) - layout.getLineTop(0);
        lineRect(holder.rect, textView, offset, heightRatio, top, paddingBottom + extraLine * lineHeight);
        holder.rect.offset(left, 0);
    }

    /**
     * The scroll of the text view itself that shows the line at offset between topOffset and
     * bottomOffset of its height; px is the horizontal position to keep visible when panning.
     */
    public static void computeScrollForPoint(ScrollInfo info, TextView textView, int offset, float px, boolean isPan,
            int left, int top, int topOffset, int bottomOffset) {
        lineRect(info.visibleRect, textView, offset, 0f, topOffset, bottomOffset);
        info.visibleRect.offset(left, top);
        int height = textView.getHeight();
        int width = textView.getWidth();
        int scrollY = textView.getScrollY();
        if (info.visibleRect.top < scrollY) {
            scrollY = Math.max(0, info.visibleRect.top);
        } else if (info.visibleRect.bottom > scrollY + height) {
            scrollY = info.visibleRect.bottom - height;
        }
        int scrollX = textView.getScrollX();
        int x = isPan ? (int) px : info.visibleRect.left;
        if (x < scrollX) {
            scrollX = Math.max(0, x);
        } else if (width > 0 && x > scrollX + width) {
            scrollX = x - width;
        }
        info.targetScrollX = scrollX;
        info.targetScrollY = scrollY;
    }

    /**
     * Smoothly scrolls the enclosing scroll view so that the line at offset is visible, with
     * heightRatio of a line height below it. The scroll starts after the view's next layout.
     */
    public static void smoothScrollToSelection(View scrollView, EditText editText, int offset, float heightRatio,
            int duration, boolean immediate, boolean force, int startLine, int endLine, Runnable onStart,
            Runnable onEnd) {
        if (scrollView == null || editText == null) {
            return;
        }
        scrollView.post(() -> {
            Rect rect = new Rect();
            lineRect(rect, editText, offset, heightRatio, 0, 0);
            if (rect.isEmpty() && rect.top == 0 && rect.bottom == 0) {
                return;
            }
            if (onStart != null) {
                onStart.run();
            }
            int[] textPos = new int[2];
            int[] scrollPos = new int[2];
            editText.getLocationInWindow(textPos);
            scrollView.getLocationInWindow(scrollPos);
            int top = rect.top + textPos[1] - scrollPos[1];
            int bottom = rect.bottom + textPos[1] - scrollPos[1];
            int dy = 0;
            if (bottom > scrollView.getHeight()) {
                dy = bottom - scrollView.getHeight();
            } else if (top < 0) {
                dy = top;
            }
            if (dy != 0 || force) {
                if (immediate) {
                    scrollView.scrollBy(0, dy);
                } else if (scrollView instanceof NestedScrollView) {
                    ((NestedScrollView) scrollView).smoothScrollBy(0, dy, duration);
                } else if (scrollView instanceof ScrollView) {
                    ((ScrollView) scrollView).smoothScrollBy(0, dy);
                } else {
                    scrollView.scrollBy(0, dy);
                }
            }
            if (onEnd != null) {
                onEnd.run();
            }
        });
    }
}
