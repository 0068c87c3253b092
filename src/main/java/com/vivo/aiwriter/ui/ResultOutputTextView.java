/*
 * Shows text whose caret or end is kept in view, with the behaviour driven by a numeric creation
 * state where only 2, 4 and 6 matter. bringPointIntoView ignores the requested offset and calls
 * scrollOffsetIntoView with the text length. That method computes the scroll and target rectangle
 * for that character, stores them in autoScrollHelper, and asks ancestors to show the rectangle.
 * Selection changes take a separate path: when the moving edge of a selection reaches a new line,
 * a posted task scrolls the enclosing ScrollView. hasFocus is overridden so states 2, 4 and 6
 * count as focused whether or not the view has focus.
 */
package com.vivo.aiwriter.ui;

import com.vivo.aiwriter.R;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;

import util.UnitUtil;


import support.AnimViewBean;

import utils.Logger;

public class ResultOutputTextView extends TextView {
    private static final String TAG = "ResultOutputTextView";

    /**
     * Starts at 4, so before any setAICreationState call the first bringPointIntoView scrolls once
     * and then sets autoScrollPending.
     */
    public int aiCreationState = 4;
    public ScrollView scrollView;
    public AnimViewBean autoScrollHelper = new AnimViewBean();
    public boolean autoScrollEnabled = true;
    /**
     * Set after one scroll in state 4 and cleared only when a call arrives in state 2; while set,
     * bringPointIntoView returns false without scrolling.
     */
    public boolean autoScrollPending = false;

    /**
     * Previous selection bounds and the line of the last moved edge; -1 until the first selection
     * callback.
     */
    public int lastSelectionStart = -1;
    public int lastSelectionEnd = -1;
    public int lastLine = -1;

    public ResultOutputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(ArrowKeyMovementMethod.getInstance());
    }

    // 滚动外层ScrollView，使指定位置所在行可见
    private void scrollToLine(int position, boolean always) {
        // Line bounds are in the text layout's coordinates and are compared directly with the
        // ScrollView's scrollY.
        Layout layout = getLayout();
        int lineNumber = layout.getLineForOffset(position);
        Rect bounds = new Rect();
        layout.getLineBounds(lineNumber, bounds);

        if (scrollView == null) {
            // Looked up from the root view by id on first use and cached.
            scrollView = getRootView().findViewById(R.id.nested_scroll_view);
        }

        // 如果元素已经在可见范围内，则不作滚动
        int scrollY = scrollView.getScrollY();
        int height = scrollView.getHeight();
        // Example for the downward case: bottom 1200, scrollY 0, height 1000 gives
        // smoothScrollTo(0, 220), leaving the line bottom 20 px above the lower edge. Upward
        // scrolls only when the line top is above the viewport.
        if (always && bounds.top < scrollY) {
            scrollView.smoothScrollTo(0, bounds.top);
        } else if (!always && bounds.bottom > scrollY + height) {
            scrollView.smoothScrollTo(0, bounds.bottom - height + 20);
        }
    }

    @Override
    public boolean bringPointIntoView(int offset) {
        if (aiCreationState == 2) {
            autoScrollPending = false;
        }
        if (autoScrollPending) { // 置位后不再滚动，直到状态变为2
            return false;
        }
        // Passed as requestLayout, which lets scrollOffsetIntoView skip its focus check in these
        // three states.
        boolean needLayout = aiCreationState == 2 || aiCreationState == 6 ||
                aiCreationState == 4;
        if (aiCreationState == 4) {
            autoScrollPending = true;
        }
        return scrollOffsetIntoView(length(), true, needLayout, 1f);
    }

    // 将指定位置滚动到可见区域
    public final boolean scrollOffsetIntoView(int offset, boolean isGetScroll, boolean requestLayout, float marginPercent) {
        if (!autoScrollEnabled) {
            Logger.log(TAG, "bringPointIntoViewInternal: mAutoScrollEnabled is false");
            return false;
        }
        // An offset equal to length() is accepted, since that is the end-of-text position
        // bringPointIntoView always passes.
        if (offset > length() || TextUtils.isEmpty(getText())) {
            Logger.log(TAG, "bringPointIntoViewInternal: wrong offset = " + offset + ", length = " + length());
            return false;
        }
        // While a layout is pending, the current layout is stale, so TextView's own handling is
        // used instead.
        if (isLayoutRequested()) {
            Logger.log(TAG, "bringPointIntoViewInternal: isLayoutRequested");
            return super.bringPointIntoView(offset);
        }
        final boolean requestRectWithoutFocus = requestLayout || hasFocus();
        if (!requestRectWithoutFocus) {
            Logger.log(TAG, "bringPointIntoView: no focus");
            return false;
        }
        Layout layout = getLayout();
        if (layout == null) {
            Logger.log(TAG, "bringPointIntoViewInternal: layout null");
            return false;
        }

        AnimViewBean scrollHelper = autoScrollHelper;
        if (scrollHelper != null && getLayout() != null) {
            final Layout layout2 = getLayout();
            final int line = layout2.getLineForOffset(offset);      // 要滚动到的字符的位置所在的行数
            // Adds 5 px below the target rectangle while a selection exists.
            final int extraSpacing = hasSelection() ? 5 : 0;

            int textDir = 0;
            // Switching on ordinal depends on the declaration order of Layout.Alignment. The sign
            // of textDir decides which line edge anchors horizontal scrolling, and 0 means
            // centred.
            switch (layout2.getParagraphAlignment(line).ordinal()) {  // 文字段落对齐方式
                case 0: // ALIGN_NORMAL
                    textDir = layout2.getParagraphDirection(line);
                    break;
                case 1: // ALIGN_OPPOSITE
                    textDir = -layout2.getParagraphDirection(line);
                    break;
                case 3: // ALIGN_LEFT
                    textDir = 1;
                    break;
                case 4: // ALIGN_RIGHT
                    textDir = -1;
                    break;
                case 2: // ALIGN_CENTER
                    break;
            }
            final int x = (int) layout2.getPrimaryHorizontal(offset); // 字符的左边x位置
            final int top = layout2.getLineTop(line);                       // 本行上边y位置
            final int bottom = layout2.getLineTop(line + 1);                // 下一行上边y位置
            int left = (int) Math.floor(layout2.getLineLeft(line));         // 文字左侧对齐的位置
            int right = (int) Math.ceil(layout2.getLineRight(line));        // 文字右侧对齐的位置
            final int ymax = layout2.getHeight();                           // 总体高度

            // viewWidth, viewHeight为实际的View的宽和高
            int viewWidth = getRight() - getLeft() - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int viewHeight = getBottom() - getTop() - getExtendedPaddingTop() - getExtendedPaddingBottom();

            // 当文字左侧和右侧对齐位置之间的宽度大于View宽度，且右侧对齐位置大于字符（光标）位置时，调整right
            if ((right - left) > viewWidth && right > x) {
                right = Math.max(x, left + viewWidth);
            }

            // Margin kept around the target is half the line height, capped at a quarter of the
            // view size. For a 60 px line in a 100 px tall view, vslack is 30, which is capped to
            // 25.
            int hslack = (bottom - top) / 2;
            int vslack = (bottom - top) / 2;
            if (vslack > viewHeight / 4) {
                vslack = viewHeight / 4;
            }
            if (hslack > viewWidth / 4) {
                hslack = viewWidth / 4;
            }

            int hs = getScrollX();
            int vs = getScrollY();

            // Vertical steps in order: keep the line top vslack below the viewport top, keep its
            // bottom vslack above the viewport bottom, do not scroll past the end, and do not go
            // negative. Example: top 500, bottom 560, viewHeight 400, vs 0, vslack 30 gives vs
            // 190; with ymax 600 that stays valid.
            if (top - vs < vslack) {
                vs = top - vslack;
            }
            if (bottom - vs > viewHeight - vslack) {
                vs = bottom - (viewHeight - vslack);
            }
            if (ymax - vs < viewHeight) {
                vs = ymax - viewHeight;
            }
            if (0 - vs > 0) {
                vs = 0;
            }

            // Caret slack applies horizontally only to non-centred text.
            if (textDir != 0) {
                if (x - hs < hslack) {
                    hs = x - hslack;
                }
                if (x - hs > viewWidth - hslack) {
                    hs = x - (viewWidth - hslack);
                }
            }

            if (textDir < 0) {
                if (left - hs > 0) {
                    hs = left;
                }
                if (right - hs < viewWidth) {
                    hs = right - viewWidth;
                }
            } else if (textDir > 0) {
                if (right - hs < viewWidth) {
                    hs = right - viewWidth;
                }
                if (left - hs > 0) {
                    hs = left;
                }
            } else {
                // A centred line that fits is centred in the view. For left 0, width 300 and
                // viewWidth 500, hs becomes -100.
                if (right - left <= viewWidth) {
                    hs = left - (viewWidth - (right - left)) / 2;
                } else if (x > right - hslack) {
                    hs = right - viewWidth;
                } else if (x < left + hslack || left > hs) {
                    hs = left;
                } else if (right < hs + viewWidth) {
                    hs = right - viewWidth;
                } else {
                    if (x - hs < hslack) {
                        hs = x - hslack;
                    }
                    if (x - hs > viewWidth - hslack) {
                        hs = x - (viewWidth - hslack);
                    }
                }
            }

            // int left, int top, int right, int bottom
            final Rect TEMP_RECT = new Rect();
            // The rectangle is 4 px wide around x. It runs from marginPercent of the line height
            // above the line bottom down to the bottom plus extraSpacing. With top 500 and bottom
            // 560, marginPercent 1 gives top 500 and 0.5 gives 530.
            TEMP_RECT.set(x - 2, (int) (bottom - (bottom - top) * marginPercent), x + 2, bottom + extraSpacing);

            int paddingLeft = getCompoundPaddingLeft();
            int paddingTop = getExtendedPaddingTop();
            if ((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP) {
                paddingTop += computeVerticalOffset();
            }
            // Subtracting the scroll here and offsetting by it afterwards cancel out, so the
            // rectangle ends up in layout coordinates shifted only by padding and gravity offset.
            TEMP_RECT.left += paddingLeft - getScrollX();
            TEMP_RECT.right += paddingLeft - getScrollX();
            TEMP_RECT.top += paddingTop - getScrollY();
            TEMP_RECT.bottom += paddingTop - getScrollY();
            TEMP_RECT.offset(getScrollX(), getScrollY());


            // hs, vs and the rectangle are stored in the helper; this method reads back only its
            // rect and never scrolls this view itself.
            scrollHelper.update(x, top, bottom, hs, vs, TEMP_RECT);
        }

        boolean rectangleVisible = false;
        // isGetScroll is passed as requestRectangleOnScreen's immediate flag, so true asks
        // ancestors to jump rather than animate.
        if ((requestLayout || isFocused())
                && requestRectangleOnScreen(autoScrollHelper.rect, isGetScroll)) {
            rectangleVisible = true;
        }

        Logger.log(TAG, "bringPointIntoViewInternal: return " + rectangleVisible);
        return rectangleVisible;
    }

    // 文字在垂直方向上因gravity产生的偏移
    private int computeVerticalOffset() {
        // Example: measured height 1000, paddings totalling 100 and text 500 tall give boxHeight
        // 900 and voffset 400, which is halved to 200 unless gravity is BOTTOM; text at least as
        // tall as the box gives 0.
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        Layout layout = getLayout();
        int voffset = 0;
        if (gravity != Gravity.TOP) {
            int boxHeight = getMeasuredHeight() - (getExtendedPaddingTop() + getExtendedPaddingBottom());
            int textHeight = layout.getHeight();
            if (textHeight < boxHeight) {
                voffset = boxHeight - textHeight;
                if (gravity != Gravity.BOTTOM) {
                    voffset >>= 1;
                }
            }
        }
        return voffset;
    }

    // 通过post延后滚动到指定位置所在行
    public final void scheduleScrollToLine(final int start, final boolean up) {
        // Posting runs the scroll after the selection callback returns, using the layout and
        // ScrollView size current at that time.
        Runnable task = () -> scrollToLine(start, up);
        post(task);
    }

    @Override
    public boolean hasFocus() {
        return aiCreationState == 2 || aiCreationState == 6 || aiCreationState == 4;
    }

    @Override
    public void onSelectionChanged(int selectionStart, int selectionEnd) {
        super.onSelectionChanged(selectionStart, selectionEnd);

        if (hasSelection()) {
            // Scrolls only when the moving edge crosses to a different line. up is true when the
            // end moved back or stayed, so that line's top is shown; otherwise its bottom is
            // brought on screen.
            if (lastSelectionStart == selectionStart) { // the end of selection changed
                int line = getLayout().getLineForOffset(selectionEnd);
                if (lastLine != line) {
                    scheduleScrollToLine(selectionEnd, lastSelectionEnd >= selectionEnd);
                }
                lastLine = line;
            } else if (lastSelectionEnd == selectionEnd) { // the start of selection changed
                int line = getLayout().getLineForOffset(selectionStart);
                if (lastLine != line) {
                    scheduleScrollToLine(selectionStart, lastSelectionStart > selectionStart);
                }
                lastLine = line;
            }
        }

        // Recorded even without a selection, so the first callback of a new selection compares
        // against the previous caret.
        lastSelectionStart = selectionStart;
        lastSelectionEnd = selectionEnd;
    }

    public void setAICreationState(int state) {
        UnitUtil.logValue("setAICreationState, state = ", state, TAG);
        aiCreationState = state;
    }

    public void setAutoScrollEnabled(boolean enabled) {
        Logger.log(TAG, "setAutoScrollEnabled, enabled = " + enabled);
        autoScrollEnabled = enabled;
    }
}
