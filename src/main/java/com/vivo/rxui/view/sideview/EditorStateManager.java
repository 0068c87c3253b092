/*
 * A static helper with no instances: onLayout places each child that is not GONE from its measured
 * size, so the children must be measured before it runs. Every child's layout params are cast to
 * FrameLayout.LayoutParams. The changed flag is not read.
 */
package com.vivo.rxui.view.sideview;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lays out a side view's children as a frame does: each child at its measured size, inside the
 * padding and its margins, placed by its gravity (top-start by default).
 */
final class EditorStateManager {

    private EditorStateManager() {
    }

    static void onLayout(SideView view, boolean changed, int left, int top, int right, int bottom) {
        int parentLeft = view.getPaddingLeft();
        // Bounds are relative to the view itself: left 100, right 500 and right padding 20 give
        // parentRight 380.
        int parentRight = right - left - view.getPaddingRight();
        int parentTop = view.getPaddingTop();
        int parentBottom = bottom - top - view.getPaddingBottom();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int gravity = lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
                    ? Gravity.TOP | Gravity.START : lp.gravity;
            // START and END resolve to LEFT or RIGHT by layout direction, so START puts a child at
            // the right in a right-to-left layout.
            int absolute = Gravity.getAbsoluteGravity(gravity, view.getLayoutDirection());
            int childLeft;
            switch (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    // With parentLeft 0, parentRight 380 and width 100, the child starts at 140,
                    // moved by leftMargin minus rightMargin.
                    childLeft = parentLeft + (parentRight - parentLeft - width) / 2 + lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    childLeft = parentRight - width - lp.rightMargin;
                    break;
                // Covers LEFT and a gravity with no horizontal bits.
                default:
                    childLeft = parentLeft + lp.leftMargin;
            }
            int childTop;
            // Vertical gravity does not depend on layout direction, so the unresolved gravity is
            // used here.
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    childTop = parentTop + (parentBottom - parentTop - height) / 2 + lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    childTop = parentBottom - height - lp.bottomMargin;
                    break;
                default:
                    childTop = parentTop + lp.topMargin;
            }
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }
}
