/*
 * Replaces bringPointIntoView with a scroll computation of its own, so the text can be kept clear
 * of a panel placed under it. The override calls bringPointIntoViewSafe, which runs the internal
 * version. If that throws, for example while it writes a private TextView field by reflection, the
 * safe version logs the error and falls back to the framework method. The shared state is the
 * bottom view from setBottomViewCandidate. When that view is an AICreatePanelConstants with input
 * disabled, its content height is added to the top offset before TextStyleUtils computes the
 * scroll target into the reused ScrollInfo.
 */
package com.android.notes.widget.ai;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.TextStyleUtils;
import com.android.notes.utils.ScrollInfo;
import com.torviria.widget.edittext.VEditText;

public class AIInputEditText extends VEditText {
    private View bottomView;
    /**
     * Reused by every scroll computation; it holds the target scroll position and the visible
     * rectangle later passed to requestRectangleOnScreen.
     */
    private ScrollInfo scrollHelper = new ScrollInfo();

    public AIInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean bringPointIntoViewInternal(int offset, boolean immediate, boolean isPan, boolean forceExecute, boolean checkLayout, boolean checkParent, float px, int topOffset, int bottomOffset, int extraOffset) throws IllegalAccessException, NoSuchFieldException {
        boolean result;
        // Offsets past the text length return false; an offset equal to the length, the cursor at
        // the end, is allowed.
        if (offset > length()) {
            LogUtils2.debug("AIInputEditText", "bringPointIntoViewInternal: wrong offset = " + offset + ", length = " + length());
            return false;
        }
        // While a layout pass is pending and checkLayout is false, the offset is stored in
        // TextView's mDeferScroll so the framework scrolls to it after layout. If that field
        // cannot be reached, the call throws and ends in the fallback.
        if (isLayoutRequested() && !checkLayout) {
            ReflectUtils.setFieldValue(this, TextView.class, "mDeferScroll", offset);
            LogUtils2.debug("AIInputEditText", "bringPointIntoViewInternal: should defer scroll");
            return false;
        }
        // Without focus nothing scrolls unless forceExecute is set.
        if (forceExecute || hasFocus()) {
            if (getLayout() == null) {
                // When there is no layout yet, checkLayout decides between giving up and having
                // TextStyleUtils build one first.
                if (!checkLayout) {
                    LogUtils2.debug("AIInputEditText", "bringPointIntoViewInternal: layout null");
                    return false;
                }
                TextStyleUtils.assumeLayout(this);
            }
            Editable text = getText();
            // Leave room for the panel below the text when it is shown as content
            if (offset >= 0 && this.bottomView instanceof AICreatePanelConstants
                    && !((AICreatePanelConstants) this.bottomView).isInputEnabled()) {
                int heightAsContent = ((AICreatePanelConstants) this.bottomView).getHeightAsContent();
                // The panel height is added only when the caller passed no top offset. At the
                // selection end it is always added. At any other offset it is added only when that
                // offset is the end of the first AnchorSpan: offset 10 with selection end 12 and
                // the first anchor ending at 10 still reserves it.
                if (heightAsContent != 0 && topOffset == 0) {
                    if (offset != getSelectionEnd()) {
                        span.AnchorSpan[] spans = text.getSpans(0, text.length(), span.AnchorSpan.class);
                        if (spans.length > 0 && offset == text.getSpanEnd(spans[0])) {
                            topOffset += heightAsContent;
                        }
                    } else {
                        topOffset += heightAsContent;
                    }
                }
            }
            TextStyleUtils.computeScrollForPoint(this.scrollHelper, this, offset, px, isPan, 0, 0, topOffset, bottomOffset);
            // The result is true if this view scrolled, or, below, if a parent scrolled to show
            // the visible rectangle.
            if (this.scrollHelper.targetScrollX != getScrollX() || this.scrollHelper.targetScrollY != getScrollY()) {
                scrollTo(this.scrollHelper.targetScrollX, this.scrollHelper.targetScrollY);
                result = true;
            } else {
                result = false;
            }
            if (checkParent && (forceExecute || isFocused()) && requestRectangleOnScreen(this.scrollHelper.visibleRect, immediate)) {
                result = true;
            }
            LogUtils2.debug("AIInputEditText", "bringPointIntoViewInternal: return " + result);
            return result;
        }
        LogUtils2.debug("AIInputEditText", "bringPointIntoView: no focus");
        return false;
    }

    @Override
    public boolean bringPointIntoView(int offset) {
        // Framework calls use immediate and pan mode, with no forcing, no layout check, parent
        // scrolling on, px 1 and a bottom offset of 2.
        return bringPointIntoViewSafe(offset, true, true, false, false, true, 1.0f, 0, 2, 0);
    }

    public boolean bringPointIntoViewSafe(int offset, boolean immediate, boolean isPan, boolean forceExecute, boolean checkLayout, boolean checkParent, float px, int topOffset, int bottomOffset, int extraOffset) {
        try {
            return bringPointIntoViewInternal(offset, immediate, isPan, forceExecute, checkLayout, checkParent, px, topOffset, bottomOffset, extraOffset);
        } catch (Exception e) {
            LogUtils2.error("AIInputEditText", "bringPointIntoView: ", e);
            return super.bringPointIntoView(offset);
        }
    }

    public void setBottomViewCandidate(Object candidate) {
        // Any value that is not a View, null included, clears the bottom view, which turns off the
        // panel-height reservation.
        if (candidate instanceof View) {
            String name = "AIInputEditText";
            StringBuilder append = new StringBuilder().append("setBottomViewCandidate: ");
            int visibility = candidate != null ? ((View) candidate).getVisibility() : -1;
            LogUtils2.debug(name, append.append(visibility).append(", candidate=").append(candidate).toString());
            this.bottomView = (View) candidate;
            return;
        }
        LogUtils2.debug("AIInputEditText", "setBottomViewCandidate: null");
        this.bottomView = null;
    }
}
